/*
 * Rebuilds the favourite stops from the server's stops array and saves them through
 * FavouriteManager in a single call. Custom names are carried over from the current favourites by
 * atco. The constructor ignores its ApiCallbacks argument. Any exception before the save leaves
 * the saved list unchanged.
 */
package com.teldera.buslondon.library.managers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import models.FavouriteStop;
import app.utils.CommsTask;

public class StopsResponseCallback implements CommsTask.Callback {

    public StopsResponseCallback(final ApiCallbacks callbacks) {
        // Intentionally empty
    }

    @Override
    public void onSuccess(String response) {
        try {
            ArrayList<FavouriteStop> fsData = new ArrayList<FavouriteStop>();
            JSONObject responseJson = new JSONObject(response);
            JSONObject server_response = responseJson.optJSONObject("server_response");
            // A missing server_response or stops array throws into the catch, and nothing is
            // saved.
            JSONArray stops = server_response.optJSONArray("stops");

            for(int i = 0; i < stops.length(); i++) {
                // optString returns an empty string when the key is missing, so such a stop is
                // still added, with an empty atco.
                String Atco = stops.optJSONObject(i).optString("atco");
                String indicator = stops.optJSONObject(i).optString("indicator");
                String stopName = stops.optJSONObject(i).optString("stop_name");

                // keep the custom name the user gave this stop before
                String prevCustomName = "";
                // saveStops runs only after the loop, so every lookup here sees the old list.
                ArrayList<FavouriteStop> currentStops = FavouriteManager.getInstance().stops;
                if(currentStops != null) {
                    for (FavouriteStop fs : currentStops) {
                        // Atcos are compared case-sensitively here, while FavouriteManager matches
                        // them ignoring case. For example, if the old list has stop A named Home
                        // and the server returns A and B, then A keeps Home and B gets an empty
                        // name.
                        if (fs.atco.equals(Atco)) {
                            prevCustomName = fs.customName;
                            break;
                        }
                    }
                }

                FavouriteStop favouriteStop = new FavouriteStop(Atco,
                        stopName, indicator, prevCustomName);
                fsData.add(favouriteStop);
            }

            // Replaces the whole list, including FavouriteManager.stops. Stops missing from the
            // response are dropped.
            FavouriteManager.getInstance().saveStops(fsData);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Exception exception) {
        exception.printStackTrace();
    }
}
