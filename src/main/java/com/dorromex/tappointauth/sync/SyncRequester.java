package com.dorromex.tappointauth.sync;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Starts a sync by asking the server to prepare, and reports the outcome to a ResultReceiver.
 */
public class SyncRequester {

    private static final String TAG = SyncRequester.class.getSimpleName();

    private static final String PREPARE_FOR_SYNC_URI = "/api/reward/v1/prepare_for_sync.json";

    @Inject
    RequesterWrapper mRequesterWrapper;

    @Inject
    PrepareSyncResultProcessor mResultProcessor;

    @Inject
    ConfigManager mConfigManager;

    /**
     * Prepares for sync by notifying the TapPoint server that we'd like to sync.
     * <p>
     * Prepare to sync is an async operation that will allow TapPoint to reorder the queue of actions
     * that are waiting for the consumer task to collect. As such this is called with a receiver to allow
     * the client to receive a callback when the prepareForSync process completes. If it completes correctly,
     * it will return the transaction_id on the receipt of the result code to the receiver, otherwise it
     * will return the tappoint error if one occurred.
     * @param receiver The receiver to use to receive confirmation that the prepare for sync completed sucessfully or not.
     */
    public void prepareForSync(ResultReceiver receiver) {
        Parameter.isNotNull(receiver, "Callback receiver must not be null");

        // Build the URL
        try {
            // The server URL plus the fixed path. The POST carries no form fields.
            String fullUrl = mConfigManager.getSDKConfig().getServerUrl() + PREPARE_FOR_SYNC_URI;

            // Trigger the request!
            String responseContents = mRequesterWrapper.post(fullUrl, new HashMap<String, String>());

            // Parse the response
            Log.d(TAG, "Prepare to sync response received, forwarding to processor");
            // For any response body, the processor sends the success or failure result to the
            // receiver.
            mResultProcessor.processResult(responseContents, receiver);

        } catch (HttpRequesterException e) {
            Log.e(TAG, "There was an error sending the prepare to sync request", e);
            Bundle resultBundle = new Bundle();
            // HTTP failures carry the response code and a null field-error map, unlike the empty
            // map used by SyncProgressRequester.
            resultBundle.putParcelable(SyncBroadcastReceiver.EXTRA_TAPPOINT_ERROR, new TapPointError(e.getMessage(), null, e.getErrorResponseCode()));
            receiver.send(SyncBroadcastReceiver.RESULT_CODE_FAILURE, resultBundle);
        }
    }

}
