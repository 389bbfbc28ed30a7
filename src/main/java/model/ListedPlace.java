package model;

import org.json.JSONObject;

import models.JourneyLocation;

/**
 * A journey end read back from the saved favourite journeys
 * ({friendlyName, type, latlng, placeID, busstopid}): it keeps what was saved, not the object
 * it was saved from.
 */
public class ListedPlace implements JourneyLocation {

    private final String friendlyName;
    private final int type;
    private final String latLng;
    private final String placeId;
    private final String busStopId;

    public ListedPlace(JSONObject saved) {
        friendlyName = saved.optString("friendlyName");
        type = saved.optInt("type", TYPE_PLACE);
        latLng = saved.optString("latlng", "0.0,0.0");
        placeId = saved.optString("placeID", null);
        busStopId = saved.optString("busstopid", null);
    }

    public String getBusStopId() {
        return busStopId;
    }

    @Override
    public String getLatLng() {
        return latLng;
    }

    @Override
    public String getName() {
        return friendlyName;
    }

    @Override
    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }
}
