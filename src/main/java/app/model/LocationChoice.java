package app.model;

import org.json.JSONObject;

import models.JourneyLocation;

/**
 * A place found by the location search, or given by a deep link. friendlyName is the short name
 * the journey planner understands.
 */
public class LocationChoice implements JourneyLocation {

    public String name;
    public String friendlyName;
    public String placeId;
    public double latitude;
    public double longitude;

    public LocationChoice(String name, String friendlyName, double latitude, double longitude, String placeId) {
        this.name = name;
        this.friendlyName = friendlyName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeId = placeId;
    }

    public LocationChoice(String name, double latitude, double longitude, String placeId) {
        this(name, name, latitude, longitude, placeId);
    }

    public LocationChoice(String name, double latitude, double longitude) {
        this(name, name, latitude, longitude, null);
    }

    /** A recent search as SearchActivity stores it: placeId, name, shortName, lat, lon. */
    public LocationChoice(JSONObject recent) {
        this(recent.optString("name"), recent.optString("shortName"),
                Double.parseDouble(recent.optString("lat", "0")), Double.parseDouble(recent.optString("lon", "0")),
                recent.optString("placeId"));
    }

    @Override
    public String getLatLng() {
        return latitude + "," + longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public int getType() {
        return TYPE_PLACE;
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }
}
