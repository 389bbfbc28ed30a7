/*
 * Parses a stop and route search reply into BusStop and RouteChoice lists and hands them to
 * SearchManager. CommsTask calls onSuccess. manager.searchType, set by SearchManager.search,
 * decides whether routes are collected (skipped when it is 1) and published (skipped when it is
 * 2). Results go to manager.searchResult and listeners are notified once per non-empty kind, so a
 * reply with both stops and routes fires two notifications and leaves the route result stored.
 */
package com.teldera.buslondon.library.managers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.utils.AppLog;
import app.utils.CommsTask;
import app.model.BusStop;
import app.model.RouteChoice;
import app.model.SearchResult;

public class StopSearchHandler implements CommsTask.Callback {

    public final SearchManager manager;

    public StopSearchHandler(SearchManager mgr) {
        super();
        this.manager = mgr;
    }

    @Override
    public void onSuccess(String response) {

        AppLog.debug("SearchManager", "Received stop route response:\n" + response);

        /* Parse the server's response string into a JSONObject and attempt to pull the relevant results */
        try {
            ArrayList<BusStop> busStops = new ArrayList<>();
            ArrayList<RouteChoice> routeChoices = new ArrayList<>();
            SearchResult searchResult;
            JSONObject json = new JSONObject(response);
            JSONObject mspl = json.optJSONObject("msptl_response");
            JSONObject server = mspl.optJSONObject("server_response");
            JSONArray stops = server.optJSONArray("search_results");
            if (null != stops) {

                for (int i = 0; i < stops.length(); i++) {
                    // A result whose search_result_type is neither BUS_STOP nor BUS_ROUTE is
                    // ignored; a missing payload or locating_point throws and ends in the catch
                    // below.
                    if (stops.optJSONObject(i).optString("search_result_type").equals("BUS_STOP")) {
                        String atcoCode = stops.optJSONObject(i).optJSONObject("payload").optString("atco");
                        String stopIndicator = stops.optJSONObject(i).optJSONObject("payload").optString("indicator");
                        double stopLatitude = stops.optJSONObject(i).optJSONObject("locating_point").optDouble("geo_lat");
                        double stopLongitude = stops.optJSONObject(i).optJSONObject("locating_point").optDouble("geo_long");
                        String stopName = stops.optJSONObject(i).optString("label");
                        busStops.add(new BusStop(atcoCode, stopLatitude, stopLongitude, stopName, stopIndicator));
                    }
                    if (this.manager.searchType != 1) {
                        if (stops.optJSONObject(i).optString("search_result_type").equals("BUS_ROUTE")) {
                            routeChoices.add(new RouteChoice(stops.optJSONObject(i)));
                        }
                    }
                    // Set on every pass, so after the loop routeCount equals the number of routes
                    // collected.
                    this.manager.routeCount = routeChoices.size();
                }

                // Mark routes that share a number and operator as duplicates
                for (int n = 0; n < this.manager.routeCount; n++) {
                    for (int x = n + 1; x < this.manager.routeCount; x++) {
                        if (routeChoices.get(n).productNumber.equals(routeChoices.get(x).productNumber) && routeChoices.get(n).operatorName.equals(routeChoices.get(x).operatorName)) {
                            routeChoices.get(n).hasSameDestination = true;
                            routeChoices.get(x).hasSameDestination = true;
                        }
                    }
                }

                // If the reply holds no stops and no routes, no listener is notified at all.
                if (busStops.size() > 0) {
                    searchResult = new SearchResult(1);
                    searchResult.stopData = busStops;
                    this.manager.searchResult = searchResult;
                    this.manager.notifyObservers(0, true);
                }
                // This second result replaces the stop result in manager.searchResult, so a
                // listener reading it after the second notification sees only routes.
                if (this.manager.searchType != 2)
                    if (routeChoices.size() > 0) {
                        searchResult = new SearchResult(3);
                        searchResult.routeData = routeChoices;
                        this.manager.searchResult = searchResult;
                        this.manager.notifyObservers(0, true);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Type 2 matches no case in notifyObservers, so this only logs.
            this.manager.notifyObservers(2);
        }
    }

    @Override
    public void onFailure(Exception e) {
        this.manager.notifyObservers(2);
    }

}
