package com.dorromex.trigger.sync;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The TriggerSyncRequester is responsible for executing
 * the HTTP request, which should fetch the list of triggers
 * from the server. This class will return a TriggerSyncResultContainer
 * with the result. May be a success or a failure.
 *
 */
public class TriggerSyncRequester {

    private static final String TAG = TriggerSyncRequester.class.getSimpleName();

    private static final String TRIGGER_SYNC_URI = "/api/reward/v1/triggers.json";
    private static final String PARAMETER_UPDATED_AFTER = "updated_after";

    @Inject
    RequesterWrapper mRequesterWrapper;
    
    @Inject
    TriggerSyncResultProcessor mResultProcessor;

    @Inject
    ConfigManager mConfigManager;

    /**
     * Request the latest list of triggers to the Server. This method will execute the request,
     * waits for a response and forwards the response to the processor for parsing and further
     * processing.
     */
    public TriggerSyncResultContainer syncTriggers() {
        // Every path either assigns a container or lets an exception escape.
        TriggerSyncResultContainer result = null;
        try {
            // Get the last trigger sync time
            long lastSync = mConfigManager.getSyncConfig().getLastTriggerSyncTime();

            // Configure query params
            final Map<String, String> getParameters = new HashMap<String, String>();
            // Sends the last stored sync time. TriggerSyncResultProcessor saves the server's
            // current_time after each successful parse.
            getParameters.put(PARAMETER_UPDATED_AFTER, String.valueOf(lastSync));

            // Build the final url
            String syncUrl = mConfigManager.getSDKConfig().getServerUrl() + TRIGGER_SYNC_URI;
            // Blocks until the response arrives.
            String response = mRequesterWrapper.get(syncUrl, getParameters);
            Log.d(TAG, "Trigger sync response received, forwarding to processor");
        
            // Server-reported and JSON errors come back inside the container, not as exceptions.
            result = mResultProcessor.processResult(response);
        } catch (HttpRequesterException e) {
            Log.e(TAG, "Sync request failed: " + e.getLocalizedMessage(), e);
            // Only HttpRequesterException is turned into a result. It carries an empty map and the
            // HTTP response code, so callers can still read getTriggers.
            result = new TriggerSyncResultContainer(new HashMap<String, List<TriggerModel>>(), new TapPointError(e.getLocalizedMessage(), null, e.getErrorResponseCode()));
        }
        return result;
    }
}
