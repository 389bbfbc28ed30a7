package com.dorromex.tappoint.internal.component;

import android.util.Log;

import com.dorromex.consumerauth.model.parser.IConsumerModelParser;
import com.dorromex.utility.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser to convert JSON representing a ProximityIO Consumer into a String ID for the Consumer.
 * This parser is intended for anonymous Consumers - i.e. Consumers who don't provide any further
 * details other than an ID.
 */
class AnonymousConsumerParser implements IConsumerModelParser {

    private static final String TAG = "AnonymousConsumerParser";
    private static final String JSON_KEY_CONSUMER_ID = "id";

    /**
     * The app name is only checked for null or empty; it is not kept.
     */
    AnonymousConsumerParser(String tpAppName) {

        Parameter.isNotNullOrEmpty(tpAppName, "Parameter appName must not be null or empty.");
    }

    /**
     * Parse JSON representing an AnonymousConsumer, and convert to a Consumer ID.
     *
     * @param consumerJson JSON to be parsed
     * @return the Consumer ID
     */
    @Override
    public String parse(JSONObject consumerJson) {

        // Returns null for null input and also for JSON without a readable "id" value. Callers
        // must treat null as a failure, not as an ID.
        if (consumerJson == null) {

            Log.w(TAG, "Error parsing consumer from JSON - JSON was null");
        } else {

            try {
                return consumerJson.getString(JSON_KEY_CONSUMER_ID);
            } catch (JSONException exception) {

                Log.w(TAG, "Error parsing consumer from JSON", exception);
            }
        }

        return null;
    }
}
