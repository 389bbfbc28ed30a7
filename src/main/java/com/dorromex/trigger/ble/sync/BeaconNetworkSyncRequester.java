/*
 * Fetches the beacon network list from the server and returns a result container instead of
 * throwing for request or parse errors. syncBeaconNetwork sends a GET to the configured server URL
 * plus the networks path and passes the body to the result processor. It wraps either the parsed
 * list or an empty list with a TapPointError, and callers tell the cases apart through
 * isSuccessful.
 */
package com.dorromex.trigger.ble.sync;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.ble.model.BeaconNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;

public class BeaconNetworkSyncRequester {

    private static final String BEACON_NETWORK_SYNC_URI = "/api/reward/v1/networks.json";
    private static final String TAG = BeaconNetworkSyncRequester.class.getSimpleName();

    @Inject
    ConfigManager mConfigManager;
    @Inject
    RequesterWrapper mRequesterWrapper;
    @Inject
    BeaconNetworkSyncResultProcessor mResultProcessor;

    public BeaconNetworkSyncResultContainer syncBeaconNetwork() {
        String jsonResponse = null;
        BeaconNetworkSyncResultContainer result;

        try {
            // An empty parameter map is sent, and the URI is rebuilt from config on each call.
            jsonResponse = mRequesterWrapper.get(getUri(), new HashMap<String, String>());
            List<BeaconNetwork> beaconNetworks = mResultProcessor.processResult(jsonResponse);
            result = new BeaconNetworkSyncResultContainer(beaconNetworks, null);
        } catch (HttpRequesterException e) {
            Log.e(TAG, "Sync request failed: " + e.getLocalizedMessage(), e);
            result = new BeaconNetworkSyncResultContainer(new ArrayList<BeaconNetwork>(), new TapPointError(
                    "Sync request failed: " + e.getLocalizedMessage(), null, e.getErrorResponseCode()));
        } catch (JSONException e) {
            // A parse failure comes after the request returned, so jsonResponse holds the body
            // that failed; it is logged and put into the error, whose response code is 0.
            Log.e(TAG, "Error parsing JSON: " + jsonResponse, e);
            result = new BeaconNetworkSyncResultContainer(new ArrayList<BeaconNetwork>(), new TapPointError(
                    "Failed parsing JSON: " + jsonResponse, null, 0));
        }

        return result;
    }

    private String getUri() {
        return mConfigManager.getSDKConfig().getServerUrl() + BEACON_NETWORK_SYNC_URI;
    }
}
