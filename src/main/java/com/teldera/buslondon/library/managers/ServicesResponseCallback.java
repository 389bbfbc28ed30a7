/*
 * Gathers the route ids listed under every service into one comma-joined string. It then starts a
 * routes request whose response goes to the routes callback on the shared ApiCallbacks. A parse
 * error is caught and logged, and no request is sent.
 */
package com.teldera.buslondon.library.managers;

import org.json.JSONArray;
import org.json.JSONObject;

import app.utils.ApiUrls;
import app.utils.CommsTask;

public class ServicesResponseCallback implements CommsTask.Callback {

    public final ApiCallbacks callbacks;

    public ServicesResponseCallback(final ApiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Each id is followed by a comma, so the string ends with one. For example, services
            // with ids a and b, then c, give a,b,c,. An empty services array gives an empty
            // string, and the request is still sent.
            StringBuilder routeIds = new StringBuilder("");
            JSONObject responseJson = new JSONObject(response);
            JSONObject server_response = responseJson.optJSONObject("server_response");
            JSONArray servicesJsonArray = server_response.optJSONArray("services");

            for (int i = 0; i < servicesJsonArray.length(); i++) {
                // A service without a route_ids array makes the inner loop throw, which skips the
                // request entirely.
                JSONArray routesJsonArray = servicesJsonArray.optJSONObject(i).optJSONArray("route_ids");
                for(int j = 0; j < routesJsonArray.length(); j++) {
                    routeIds.append(routesJsonArray.optString(j)).append(",");
                }
            }
            // The request starts only after every service has been read. Its response reaches
            // RoutesResponseCallback, which saves the routes.
            new CommsTask(callbacks.routesCallback).execute(ApiUrls.INSTANCE.remoteRoutesUrl(routeIds.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}
