package com.teldera.buslondon.library.managers;

import app.utils.AppLog;
import app.utils.ApiUrls;
import app.utils.CommsTask;
import app.utils.LocationHelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldera.buslondon.library.BusLondonApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.model.SearchResult;

/**
 * Manager for searches, using saved terms and remote APIs
 */
public final class SearchManager {

    /**
     * Callback for search outcomes. success is the Boolean passed as the first data item to
     * notifyObservers.
     */
    public interface SearchListener {
        public void searchComplete(boolean success);
    }

    private static final String TAG = "SearchManager";
    private static final String STOP_LIST_PREF = "StopList";
    private static final String LOCATION_LIST_PREF = "LocationList";
    private static final String ROUTE_LIST_PREF = "RouteList";

    /**
     * Created lazily by getInstance. The constructor reads BusLondonApplication.getAppContext(), so the
     * application must exist before the first call.
     */
    public static SearchManager instance;

    public final SharedPreferences preferences;
    public final List<String> stopTerms;
    public final List<String> routeTerms;
    public final List<String> locationTerms;
    public CommsTask.Callback stopHandler;
    public CommsTask.Callback locationHandler;
    public final List<SearchListener> listeners;

    /**
     * Read by StopSearchHandler. A value of 1 drops route entries while parsing, and 2 keeps route
     * results from being published. search sets it before each request.
     */
    public int searchType = 0;
    public SearchResult searchResult;
    public int routeCount;

    public String latitude = "";
    public String longitude = "";

    public SearchManager() {

        this.stopTerms = new ArrayList<>();
        this.routeTerms = new ArrayList<>();
        this.locationTerms = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.stopHandler = new StopSearchHandler(this);
        this.locationHandler = new LocationSearchHandler(this);

        this.preferences = BusLondonApplication.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        loadTerms(preferences.getString(STOP_LIST_PREF, null), this.stopTerms);
        loadTerms(preferences.getString(LOCATION_LIST_PREF, null), this.locationTerms);
        loadTerms(preferences.getString(ROUTE_LIST_PREF, null), this.routeTerms);
    }

    public static synchronized SearchManager getInstance() {
        if (null == instance) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Search remotely for locations matching the given term
     *
     * @param term   The search term to use
     * @param source An integer representing which kind of results are wanted
     */
    public void search(String term, int source) {

        this.searchType = source;

        if (LocationHelper.isLocationEnabled(BusLondonApplication.getAppContext(), true)) {
            LocationHelper.fetchLastLocation(BusLondonApplication.getAppContext(), new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(String lat, String lng) {
                    latitude = lat;
                    longitude = lng;
                }
            });

        } else {
            // Default coordinates when location is unavailable
            latitude = String.valueOf(51.5);
            longitude = String.valueOf(-0.13);
        }
        try {
            String locationSearchUrl;

            // If building the URL or starting the request throws, the term is not saved and
            // observers are told the search failed.
            locationSearchUrl = ApiUrls.INSTANCE.liveLocationSearchUrl(term, latitude, longitude);
            new CommsTask(this.locationHandler).execute(locationSearchUrl);

            this.saveLocationTerm(term);
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyObservers(1, false);
            this.notifyObservers(2);
        }
    }

    /** Save a location search term to SharedPreferences as the most recent one.
     * @param term The search term to save
     */
    public final void saveLocationTerm(String term) {
        // Keeps each term once, newest first: saving "b" to ["a", "b"] gives ["b", "a"]. The list
        // has no size cap.
        if (this.locationTerms.contains(term)) {
            this.locationTerms.remove(term);
        }

        AppLog.info(TAG, "Saving search term: " + term);
        this.locationTerms.add(0, term);
        this.saveTerms(this.locationTerms, LOCATION_LIST_PREF);
    }

    /** Save a stop search term to SharedPreferences as the most recent one.
     * @param stopCode The stop search term to save
     */
    public final void saveStopTerm(String stopCode) {
        // Same move-to-front rule as saveLocationTerm.
        if (this.stopTerms.contains(stopCode)) {
            this.stopTerms.remove(stopCode);
        }

        AppLog.info(TAG, "Saving search term: " + stopCode);
        this.stopTerms.add(0, stopCode);
        this.saveTerms(this.stopTerms, STOP_LIST_PREF);
    }

    /** Saves a list of terms to SharedPreferences with the specified key
     *
     * @param terms List of search terms to be saved
     * @param key   SharedPreferences key to use for saving the list
     */
    public final void saveTerms(List<String> terms, String key) {
        // Stored as a JSON array string, e.g. ["b","a"], which loadTerms reads back. apply()
        // writes asynchronously.
        JSONArray json = new JSONArray();
        for (String term : terms) {
            json.put(term);
        }

        /* If there is a preferences file loaded, save the term */
        if (null != this.preferences) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(key, json.toString());
            editor.apply();
        }
    }

    /** Parses saved search terms into a list, replacing its contents.
     *
     * @param prefs A JSON array containing the search terms
     * @param list  The list that receives the search terms
     */
    public final void loadTerms(String prefs, List<String> list) {
        // A null value leaves the list as it is. clear() runs only after the string parses as a
        // JSON array, so malformed input keeps the current contents. A failure while reading items
        // can leave the list partly filled.
        if (null != prefs) {
            try {
                JSONArray json = new JSONArray(prefs);
                int size = json.length();

                list.clear();
                for (int i = 0; i < size; i++) {
                    list.add(json.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notify observers (i.e. registered listeners) of a search event
     */
    public final void notifyObservers(int type, Object... data) {
        AppLog.debug(TAG, "Notifying observers [" + type + "]");
        int count = this.listeners.size();
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        SearchListener[] array = new SearchListener[count];
        this.listeners.toArray(array);
        for (int i = 0; i < count; i++) {
            // Types 0 and 1 both need a Boolean as data[0]. A missing or non-Boolean value throws.
            switch (type) {
                case 0:
                    array[i].searchComplete((Boolean) data[0]);
                    break;

                case 1:
                    array[i].searchComplete((Boolean) data[0]);
                    break;
            }
        }
    }

}
