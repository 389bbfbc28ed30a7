/*
 * Turns a location search reply into LocationChoice entries for SearchManager. CommsTask calls
 * onSuccess with the raw body. The parsed list is wrapped in a SearchResult, stored on the shared
 * manager, and listeners are told through notifyObservers. Parse errors and network failures both
 * end in notifyObservers(2).
 */
package com.teldera.buslondon.library.managers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.utils.AppLog;
import app.utils.CommsTask;
import app.model.LocationChoice;
import app.model.SearchResult;

public class LocationSearchHandler implements CommsTask.Callback {

    public final SearchManager manager;

    public LocationSearchHandler(SearchManager mgr) {
        super();
        this.manager = mgr;
    }

    @Override
    public void onSuccess(String response) {

        AppLog.debug("SearchManager", "Received location response:\n" + response);

        /* Parse the server's response string into a JSONObject and attempt to pull the relevant results */
        try {
            ArrayList<LocationChoice> locationChoices = new ArrayList<>();
            SearchResult searchResult;

            JSONObject json = new JSONObject(response);
            // A missing msptl_response or server_response gives null here, so the next call throws
            // NullPointerException, which the catch below turns into notifyObservers(2).
            JSONObject mspl = json.optJSONObject("msptl_response");
            JSONObject server = mspl.optJSONObject("server_response");
            JSONArray locations = server.optJSONArray("search_results");
            // Without a search_results array the loop is skipped and listeners still get success,
            // with an empty list.
            if (null != locations) {

                for (int i = 0; i < locations.length(); i++) {
                    String id = locations.optJSONObject(i).optString("label");
                    String short_label_index = locations.optJSONObject(i).optJSONObject("json_payload").optString("short_label");
                    // optDouble yields NaN when geo_lat or geo_long is absent, so a choice can
                    // carry NaN coordinates.
                    double latitude = locations.optJSONObject(i).optJSONObject("locating_point").optDouble("geo_lat");
                    double longitude = locations.optJSONObject(i).optJSONObject("locating_point").optDouble("geo_long");
                    // The map id is the second attribute string; a value such as "osmid:12345"
                    // becomes "12345".
                    String mapId = locations.optJSONObject(i).optJSONArray("attributes").optString(1);
                    if (null != mapId) {
                        mapId = mapId.replace("osmid:", "");
                    }
                    locationChoices.add(new LocationChoice(id, short_label_index, latitude, longitude, mapId));
                }
            }

            searchResult = new SearchResult(2);
            searchResult.locationData = locationChoices;
            this.manager.searchResult = searchResult;
            this.manager.notifyObservers(1, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Type 2 matches no case in SearchManager.notifyObservers, so no listener's
            // searchComplete runs for it.
            this.manager.notifyObservers(2);
        }
    }

    @Override
    public void onFailure(Exception e) {
        this.manager.notifyObservers(2);
    }

}
