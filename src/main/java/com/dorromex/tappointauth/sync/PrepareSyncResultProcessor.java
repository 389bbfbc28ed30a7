package com.dorromex.tappointauth.sync;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a prepare-for-sync response into exactly one ResultReceiver send, either success or
 * failure.
 */
public class PrepareSyncResultProcessor {

    private static final String TAG = PrepareSyncResultProcessor.class.getSimpleName();

    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_TRANSACTION_ID = "transaction_id";

    @Inject
    public PrepareSyncResultProcessor() {
    }

    /**
     * Processes the result of a server response, passing any errors or transaction ids back to the receiver
     * so the caller can get the result. If it fails, the tappoint errors passed back to the receiver will
     * contain any details.
     * @param serverResponse The full server response message
     * @param receiver The receiver to pass the results to.
     */
    public void processResult(String serverResponse, ResultReceiver receiver) {
        Parameter.isNotNullOrEmpty(serverResponse, "Server response must not be null or empty");
        Parameter.isNotNull(receiver, "Callback receiver must not be null or empty");

        // Parse the response
        try {
            // Extract the transaction ID
            JSONObject serverJson = new JSONObject(serverResponse);
            // The response must have the shape {"data":{"transaction_id":...}}. A missing key or a
            // non-object data value throws JSONException and goes to the failure branch.
            JSONObject dataJson = serverJson.getJSONObject(JSON_KEY_DATA);
            String transactionId = dataJson.getString(JSON_KEY_TRANSACTION_ID);

            Log.d(TAG, "Transaction ID found: " + transactionId);
            Bundle resultBundle = new Bundle();
            resultBundle.putString(SyncBroadcastReceiver.EXTRA_TRANSACTION_ID, transactionId);
            receiver.send(SyncBroadcastReceiver.RESULT_CODE_SUCCESS, resultBundle);
        } catch (JSONException e) {
            Log.e(TAG, "Error recovering transaction ID from the response JSON", e);
            Bundle resultBundle = new Bundle();
            // Parse failures carry no field errors (a null map) and error code 0, because no HTTP
            // status applies.
            resultBundle.putParcelable(SyncBroadcastReceiver.EXTRA_TAPPOINT_ERROR, new TapPointError(e.toString(), null, 0));
            receiver.send(SyncBroadcastReceiver.RESULT_CODE_FAILURE, resultBundle);
        }
    }
}
