/*
 * Parses a consumer login or registration response, stores the consumer id on success and reports
 * a state through a ResultReceiver. process reads the top-level JSON and either builds a
 * TapPointError from the error key or hands the data object to the injected parser. It saves a
 * non-null id with the config editor and returns it, so callers can decide whether to report an
 * event.
 */
package com.dorromex.consumerauth.processor;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.consumerauth.ConsumerEventWrapper;
import com.dorromex.consumerauth.model.parser.IConsumerModelParser;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerResultProcessor {

    private static final String TAG = ConsumerResultProcessor.class.getSimpleName();

    public static final String KEY_MODEL = "model";

    private static final String KEY_DATA = "data";
    private static final String KEY_ERROR = "error";
    private static final String KEY_ERROR_FIELDS = "error_fields";

    // DI
    @Inject
    IConsumerModelParser mConsumerParser;
    @Inject
    ConsumerEventWrapper mEventWrapper;
    @Inject
    ConfigManager mConfigManager;

    /**
     * Process consumer registration or login response.
     * @param response the server response
     * @param receiver receives the resulting state
     * @return the parsed consumer id, or null if none was parsed
     */
    public String process(String response, ResultReceiver receiver) {

        Parameter.isNotNull(receiver, "ResultReceiver must not be null");

        Log.d(TAG, "Received response: " + response);

        // This default holds for a response with an error key and also for one with neither an
        // error nor a data key; the latter is sent as a server error with an empty bundle.
        int state = AbstractProcessor.STATE_ERROR_SERVER;
        String result = null;
        try {
            Bundle bundle = new Bundle();
            // Malformed JSON throws here and ends in the catch below.
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has(KEY_ERROR)) {

                TapPointError error = getError(jsonObject);
                bundle.putParcelable(AbstractProcessor.EXTRA_ERROR_DETAIL, error);
                Log.e(TAG, "KEY ERROR : " + error);
            } else if (jsonObject.has(KEY_DATA)) {

                String consumer  = getConsumer(jsonObject);

                if (consumer != null) {
                    // The id is committed before the receiver is notified, so listeners that read
                    // the config see it.
                    saveConsumer(consumer);
                    state = AbstractProcessor.STATE_SUCCESS;
                    result = consumer;
                } else {
                    state = AbstractProcessor.STATE_ERROR_PARSING;
                }
            }

            receiver.send(state, bundle);

        } catch (JSONException e) {
            // Any JSON failure, including a data value that is not an object, sends
            // STATE_ERROR_PARSING with an empty bundle and returns null.
            receiver.send(AbstractProcessor.STATE_ERROR_PARSING, new Bundle());
        }
        return result;
    }

    private void saveConsumer(String consumer) {
        mConfigManager.getRegistrationConfigEditor().setConsumerId(consumer).commit();
    }

    private String getConsumer(JSONObject jsonObject) throws JSONException {

        JSONObject data = jsonObject.getJSONObject(KEY_DATA);
        return mConsumerParser.parse(data);
    }

    private TapPointError getError(JSONObject jsonObject) throws JSONException {

        String errorMessage = jsonObject.getString(KEY_ERROR);
        Map<String, String> errorMap = null;

        if (jsonObject.has(KEY_ERROR_FIELDS)) {
            errorMap = convertJsonToMap(jsonObject.getJSONObject(KEY_ERROR_FIELDS));
        }

        // The code argument is 0 because this error comes from a response body, not an HTTP
        // failure.
        return new TapPointError(errorMessage, errorMap, 0);
    }

    private Map<String,String> convertJsonToMap(JSONObject jsonObject) throws JSONException {

        Map<String,String> data = new HashMap<String, String>();

        // JSONObject.names() returns null for an empty object, so this check keeps the loop from
        // failing; an empty error_fields object gives an empty map.
        if (jsonObject.length() > 0) {

            JSONArray nameArray = jsonObject.names();
            for (int n = 0, count = nameArray.length(); n < count; n++) {
                String name = nameArray.getString(n);
                // For example, {"email":"taken"} yields a map from email to taken.
                data.put(name, jsonObject.getString(name));
            }
        }
        return data;
    }
}
