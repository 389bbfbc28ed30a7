/*
 * Rebuilds the favourite routes from the server's routes array and saves them through
 * FavouriteManager in a single call. Custom names are carried over from the current favourites by
 * route id. The constructor ignores its ApiCallbacks argument. Any exception before the save
 * leaves the saved list unchanged.
 */
package com.teldera.buslondon.library.managers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import models.FavouriteRoute;
import app.utils.CommsTask;

public class RoutesResponseCallback implements CommsTask.Callback {

    public RoutesResponseCallback(final ApiCallbacks callbacks) {
        // Intentionally empty
    }

    @Override
    public void onSuccess(String response) {
        try {
            ArrayList<FavouriteRoute> frData = new ArrayList<FavouriteRoute>();
            JSONObject responseJson = new JSONObject(response);
            JSONObject server_response = responseJson.optJSONObject("server_response");
            // A missing server_response or routes array makes this line or the loop throw, and
            // nothing is saved.
            JSONArray routesJsonArray = server_response.optJSONArray("routes");

            for(int i = 0; i < routesJsonArray.length(); i++) {
                String service = routesJsonArray.optJSONObject(i).optString("service");
                String mxd_route_id = routesJsonArray.optJSONObject(i).optString("mxd_route_id");
                // Only the first origin and destination entries give the stop names. If either
                // array is missing, the exception aborts the whole refresh, not just this route.
                String origin = routesJsonArray.optJSONObject(i).optJSONArray("origin").optJSONObject(0).optString("stop_name");
                String destination = routesJsonArray.optJSONObject(i).optJSONArray("destination").optJSONObject(0).optString("stop_name");

                // keep the custom name the user gave this route before
                String prevCustomName = "";
                // saveRoutes runs only after the loop, so every lookup here sees the old list.
                ArrayList<FavouriteRoute> currentRoutes = FavouriteManager.getInstance().routes;
                if(currentRoutes != null) {
                    for (FavouriteRoute fr : currentRoutes) {
                        // Ids are compared case-sensitively here, while FavouriteManager matches
                        // route ids ignoring case. For example, if the old list has R1 named Work
                        // and the server returns R1 and R2, then R1 keeps Work and R2 gets an
                        // empty name.
                        if (fr.routeId.equals(mxd_route_id)) {
                            prevCustomName = fr.customName;
                            break;
                        }
                    }
                }

                FavouriteRoute favouriteRoute = new FavouriteRoute(mxd_route_id, service, origin,
                        destination, prevCustomName);
                frData.add(favouriteRoute);

            }

            // Replaces the whole list, including FavouriteManager.routes. Routes missing from the
            // response are dropped.
            FavouriteManager.getInstance().saveRoutes(frData);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Exception exception) {
        exception.printStackTrace();
    }

}
