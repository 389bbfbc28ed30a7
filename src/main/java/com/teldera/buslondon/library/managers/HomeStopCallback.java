/*
 * Parses a stops response from the server and saves the atco of the first stop as the home stop
 * through HomeStopStorage. Any parsing failure, and any request failure, is only logged.
 */
package com.teldera.buslondon.library.managers;

import org.json.JSONArray;
import org.json.JSONObject;

import app.utils.AppLog;
import app.utils.CommsTask;

public class HomeStopCallback implements CommsTask.Callback {

    public HomeStopCallback() {
        // Intentionally empty
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONObject server_response = responseJson.optJSONObject("server_response");
            // optJSONObject returns null when server_response is missing, so this line throws; the
            // catch below absorbs it and the home stop is left unchanged.
            JSONArray stops = server_response.optJSONArray("stops");
            if(stops != null) {
                // Only index 0 is used. An empty array makes optJSONObject(0) null and throws into
                // the catch. A missing atco gives an empty string, which HomeStopStorage treats as
                // no home stop.
                HomeStopStorage.setHomeStop(stops.optJSONObject(0).optString("atco"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Exception exception) {
        AppLog.error("HomeStopManager", "comms requestFailed");
        exception.printStackTrace();
    }
}
