package app.model;

import java.util.ArrayList;

/**
 * One batch of search results: searchType 1 stops, 2 places, 3 routes.
 */
public class SearchResult {

    public int searchType;
    public ArrayList<LocationChoice> locationData = new ArrayList<>();
    public ArrayList<BusStop> stopData = new ArrayList<>();
    public ArrayList<RouteChoice> routeData = new ArrayList<>();

    public SearchResult(int searchType) {
        this.searchType = searchType;
    }
}
