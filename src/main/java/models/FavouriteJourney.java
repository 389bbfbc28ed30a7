/*
 * Holds a saved journey's two ends, its user-given name and a notification text, and rebuilds one
 * from saved JSON by reading each end into a ListedPlace.
 */
package models;

import org.json.JSONObject;

import model.ListedPlace;

/**
 * A bookmarked journey between two ends, saved by FavouriteManager as
 * {from:{friendlyName,type,latlng,placeID,busstopid?}, to:{...}, CustomName}.
 */
public class FavouriteJourney {

    public JourneyLocation from;
    public JourneyLocation to;
    public String customName;
    public String notification = "";

    public FavouriteJourney(JourneyLocation from, JourneyLocation to, String customName) {
        this.from = from;
        this.to = to;
        this.customName = customName;
    }

    public FavouriteJourney(JSONObject saved) {
        // optString gives an empty name when CustomName is missing.
        this(new ListedPlace(saved.optJSONObject("from")), new ListedPlace(saved.optJSONObject("to")),
                saved.optString("CustomName"));
    }
}
