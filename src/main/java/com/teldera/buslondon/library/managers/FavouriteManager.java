package com.teldera.buslondon.library.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.BusStop;
import models.FavouriteJourney;
import models.FavouriteRoute;
import models.FavouriteStop;
import models.JourneyLocation;
import model.ListedPlace;
import app.utils.AppLog;

/**
 * Stores the favourite stops, routes and journeys
 * and saves them as preferences.
 */
public final class FavouriteManager {

    public static FavouriteManager instance;

    public ArrayList<FavouriteStop> stops = new ArrayList<FavouriteStop>();
    public ArrayList<FavouriteRoute> routes = new ArrayList<FavouriteRoute>();
    public ArrayList<FavouriteJourney> journeys = new ArrayList<>();

    /**
     * Get the instance of this class.
     *
     * @return instance of this class.
     */
    public static synchronized FavouriteManager getInstance() {
        if (null == instance) {
            instance = new FavouriteManager();
        }
        return instance;
    }

    /**
     * Adds a FavouriteRoute.
     *
     * @param favouriteRoute the FavouriteRoute we want to store for later use.
     * @param silent         if true, don't show the notification
     */
    public void addRoute(FavouriteRoute favouriteRoute, boolean silent) {
        if (null != routes) {
            for (FavouriteRoute fr : routes) {
                // Routes match on routeId, ignoring case. A match is removed and the new one
                // appended, so re-adding replaces the entry and moves it to the end.
                if (fr.routeId.equalsIgnoreCase(favouriteRoute.routeId)) {
                    // The break is required, because continuing the for-each after remove would
                    // throw ConcurrentModificationException.
                    routes.remove(fr);
                    AppLog.info("FavouriteStopManager", "Route is already in favourites.");
                    break;
                }
            }
            routes.add(favouriteRoute);
            // Persists the whole list. Since this is the same list object, this.routes keeps
            // pointing at it.
            saveRoutes(routes);

            if (!silent) {
                Toast.makeText(BusLondonApplication.getAppContext(),
                        R.string.add_favourite_route_item,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds a FavouriteJourney.
     *
     * @param favouriteJourney the FavouriteJourney we want to store for later use.
     * @param silent         if true, don't show the notification
     */
    public void addJourney(FavouriteJourney favouriteJourney, boolean silent) {
        if (null != journeys) {
            for (FavouriteJourney fJ : journeys) {
                // Journeys match only when both the start and end coordinates match, ignoring
                // case.
                if (fJ.from.getLatLng().equalsIgnoreCase(favouriteJourney.from.getLatLng()) && fJ.to.getLatLng().equalsIgnoreCase(favouriteJourney.to.getLatLng())) {
                    journeys.remove(fJ);
                    AppLog.info("FavouriteStopManager", "Journey is already in favourites.");
                    break;
                }
            }
            journeys.add(favouriteJourney);
            saveJourneys(journeys);

            if (!silent) {
                Toast.makeText(BusLondonApplication.getAppContext(),
                        R.string.add_favourite_journey_item,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds a FavouriteStop.
     *
     * @param favouriteStop the FavouriteStop we want to store for later use.
     * @param silent        if true, don't show the notification
     */
    public void addStop(FavouriteStop favouriteStop, boolean silent) {
        if (null != stops) {
            for (FavouriteStop fs : stops) {
                // Stops match on atco, ignoring case.
                if (fs.atco.equalsIgnoreCase(favouriteStop.atco)) {
                    stops.remove(fs);
                    AppLog.info("FavouriteStopManager", "Stop is already in favourites.");
                    break;
                }
            }
            stops.add(favouriteStop);
            saveStops(stops);

            if (!silent) {
                Toast.makeText(BusLondonApplication.getAppContext(),
                        R.string.stop_added_to_favourites,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Check if journey is already saved as a favourite.
     *
     * @param from start of the journey
     * @param to   end of the journey
     * @return true if it's already in list.
     */
    public boolean isJourneyFavourite(JourneyLocation from, JourneyLocation to) {
        if (from != null && to != null) {
            if (null != journeys) {
                for (FavouriteJourney fs : journeys) {
                    // Both ends must match, by their coordinates or by their friendly names.
                    if (fs.from.getLatLng().equalsIgnoreCase(from.getLatLng()) && fs.to.getLatLng().equalsIgnoreCase(to.getLatLng())) {
                        return true;
                    } else {
                        if (fs.from.getFriendlyName().equalsIgnoreCase(from.getFriendlyName())
                                && fs.to.getFriendlyName().equalsIgnoreCase(to.getFriendlyName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if route is already a favourite one.
     *
     * @param routeId id of the route to look for
     * @return true if route is already in your list.
     */
    public boolean isRouteFavourite(String routeId) {
        if (routeId != null) {
            if (null != routes) {
                for (FavouriteRoute fs : routes) {
                    if (fs.routeId.equalsIgnoreCase(routeId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if stop is already a favourite one.
     *
     * @param atco id of the stop to look for
     * @return true if it's already in list.
     */
    public boolean isStopFavourite(String atco) {
        if (atco != null) {
            if (null != stops) {
                for (FavouriteStop fs : stops) {
                    if (fs.atco.equalsIgnoreCase(atco)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the FavouriteRoute with this route.
     * Quietly fails if not found.
     *
     * @param routeId id for the route we want to remove.
     */
    public void removeRoute(String routeId) {
        if (routeId != null) {
            if (null != routes) {
                // Removes at most one match.
                for (FavouriteRoute fs : routes) {
                    if (fs.routeId.equalsIgnoreCase(routeId)) {
                        routes.remove(fs);
                        AppLog.info("FavouriteStopManager", "Route  removed from favourites.");
                        break;
                    }
                }
            }
            // Saves and shows the removal toast whether or not a match was found. A null ID does
            // nothing.
            saveRoutes(routes);
            Toast.makeText(BusLondonApplication.getAppContext(),
                    R.string.remove_favourite_route_item,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the FavouriteJourney with this route.
     * Quietly fails if not found.
     *
     * @param journey the FavouriteJourney we want to find and remove.
     */
    public void removeJourney(FavouriteJourney journey) {
        if (journey != null) {
            if (null != journeys) {
                for (FavouriteJourney fs : journeys) {
                    if (fs.from.getLatLng().equalsIgnoreCase(journey.from.getLatLng()) && fs.to.getLatLng().equalsIgnoreCase(journey.to.getLatLng())) {
                        journeys.remove(fs);
                        AppLog.info("FavouriteStopManager", "Journey removed from favourites.");
                        break;
                    }
                }
            }
            // Saves and shows the toast even when no journey matched.
            saveJourneys(journeys);
            Toast.makeText(BusLondonApplication.getAppContext(),
                    R.string.remove_favourite_journey_item,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the FavouriteStop with this stop.
     * Quietly fails if not found.
     *
     * @param atco id for the stop we want to remove.
     */
    public void removeStop(String atco) {
        if (atco != null) {
            if (null != stops) {
                for (FavouriteStop fs : stops) {
                    if (fs.atco.equalsIgnoreCase(atco)) {
                        stops.remove(fs);
                        AppLog.info("FavouriteStopManager", "Stop removed from favourites");
                        break;
                    }
                }
            }
            // Saves and shows the toast even when no stop matched.
            saveStops(stops);
            Toast.makeText(BusLondonApplication.getAppContext(),
                    R.string.stop_removed_from_favourites,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Save your routes to a string, and then
     * save that string as a preference.
     *
     * @param routes routes we want to save.
     */
    public void saveRoutes(ArrayList<FavouriteRoute> routes) {
        // Each route becomes one object in a JSON array stored under "FavouriteRouteList". All
        // three lists share the "FavouriteManager" preferences file under separate keys.
        JSONArray favouriteRouteListJsonArray = new JSONArray();

        for (FavouriteRoute route : routes) {
            JSONObject favouriteRouteJsonObject = new JSONObject();
            // org.json drops a key whose value is null, so a route without a custom name is
            // written without "custom_name". If a put throws, the partly filled object is still
            // added.
            try {
                favouriteRouteJsonObject.put("mxd_route_id", route.routeId);
                favouriteRouteJsonObject.put("route_number", route.routeNumber);
                favouriteRouteJsonObject.put("route_from_origin", route.fromOrigin);
                favouriteRouteJsonObject.put("route_towards_destination", route.towardsDestination);
                favouriteRouteJsonObject.put("route_has_same_destination", route.hasSameDestination);
                favouriteRouteJsonObject.put("custom_name", route.customName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            favouriteRouteListJsonArray.put(favouriteRouteJsonObject);
        }

        SharedPreferences preferences = BusLondonApplication.instance
                .getSharedPreferences("FavouriteManager",
                        Context.MODE_PRIVATE);

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString("FavouriteRouteList", favouriteRouteListJsonArray.toString()).apply();
        // The given list becomes the live list, so a caller can replace all favourite routes by
        // passing a fresh one.
        this.routes = routes;
        AppLog.info("FavouriteStopManager", "Saved favourite routes.");
    }

    /**
     * Save your journeys to a string, and then
     * save that string as a preference.
     *
     * @param journeys journeys we want to save.
     */
    public void saveJourneys(ArrayList<FavouriteJourney> journeys) {
        JSONArray favouriteRouteListJsonArray = new JSONArray();

        for (FavouriteJourney journey : journeys) {
            JSONObject favouriteRouteJsonObject = new JSONObject();
            try {

                JSONObject fromObject = new JSONObject();
                fromObject.put("friendlyName", journey.from.getFriendlyName());
                fromObject.put("type", journey.from.getType());
                fromObject.put("latlng", journey.from.getLatLng());
                fromObject.put("placeID", journey.from.getPlaceId());

                // "busstopid" is written only for BusStop or ListedPlace ends, and other location
                // types get no such key.
                if(journey.from instanceof BusStop) {
                    fromObject.put("busstopid", ((BusStop) journey.from).busStopId);
                }
                else if(journey.from instanceof ListedPlace) {
                    fromObject.put("busstopid", ((ListedPlace) journey.from).getBusStopId());
                }

                favouriteRouteJsonObject.put("from", fromObject);

                JSONObject toObject = new JSONObject();
                toObject.put("friendlyName", journey.to.getFriendlyName());
                toObject.put("type", journey.to.getType());
                toObject.put("latlng", journey.to.getLatLng());
                toObject.put("placeID", journey.to.getPlaceId());

                if(journey.to instanceof BusStop) {
                    toObject.put("busstopid", ((BusStop) journey.to).busStopId);
                }
                else if(journey.to instanceof ListedPlace) {
                    toObject.put("busstopid", ((ListedPlace) journey.to).getBusStopId());
                }

                favouriteRouteJsonObject.put("to", toObject);
                // Journeys use the key "CustomName", unlike "custom_name" for routes and stops.
                favouriteRouteJsonObject.put("CustomName", journey.customName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            favouriteRouteListJsonArray.put(favouriteRouteJsonObject);
        }

        SharedPreferences preferences = BusLondonApplication.instance
                .getSharedPreferences("FavouriteManager",
                        Context.MODE_PRIVATE);

        preferences.edit().putString("FavouriteJourneyList", favouriteRouteListJsonArray.toString()).apply();
        this.journeys = journeys;
        AppLog.info("FavouriteStopManager", "Saved favourite journeys.");
    }

    /**
     * Save your stops to a string, and then
     * save that string as a preference.
     *
     * @param stops stops we want to save.
     */
    public void saveStops(ArrayList<FavouriteStop> stops) {
        JSONArray favouriteStopListJsonArray = new JSONArray();

        for (FavouriteStop stop : stops) {
            JSONObject favouriteStopJsonObject = new JSONObject();
            try {
                favouriteStopJsonObject.put("stop_atco", stop.atco);
                favouriteStopJsonObject.put("stop_name", stop.stopName);
                favouriteStopJsonObject.put("stop_indicator", stop.indicator);
                favouriteStopJsonObject.put("custom_name", stop.customName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            favouriteStopListJsonArray.put(favouriteStopJsonObject);
        }

        SharedPreferences preferences = BusLondonApplication.instance
                .getSharedPreferences("FavouriteManager",
                        Context.MODE_PRIVATE);

        preferences.edit().putString("FavouriteStopList", favouriteStopListJsonArray.toString()).apply();
        this.stops = stops;
        AppLog.info("FavouriteStopManager", "Saved favourite stops.");
    }
}
