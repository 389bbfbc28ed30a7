package app.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import models.JourneyLocation;

/**
 * A bus stop as the server sends it (nearby, stop code search, a route's stops) or as a search
 * result gives it. On a route, details holds what the route screen worked out for this stop:
 * [prediction text, no bus seen yet before this stop, bus is at this stop, stop type 0 first /
 * 1 middle / 2 last, stop id].
 */
public class BusStop implements JourneyLocation {

    public String atcoId;
    public String atcoCode;
    public String busStopId;
    public String stopCode = "";
    public String name;
    public String stopName;
    public String indicator;
    public String iconLabel;
    public String towards = "null";
    public String subtitle;
    public String distance = "";
    public String routes = "";
    public double latitude;
    public double longitude;

    public String arrivalTime;
    public boolean hasBus;
    public boolean isHighlighted;
    public boolean isPassed;
    public int stopType = 1;

    public BusStop(String atco, double latitude, double longitude, String name, String indicator) {
        this.atcoId = atco;
        this.atcoCode = atco;
        this.busStopId = atco;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.stopName = name;
        this.indicator = indicator;
        this.iconLabel = indicator;
    }

    public BusStop(JSONObject json, Context context, ArrayList<Object> details) {
        this(json.optString("atco"), json.optDouble("geo_lat", 0d), json.optDouble("geo_long", 0d),
                json.optString("stop_name"), json.optString("indicator"));
        busStopId = json.optString("stop_id", atcoId);
        stopCode = json.optString("stop_code");
        // a terminus has a JSON null here, which optString gives as "null"
        towards = json.optString("towards");
        subtitle = towards;
        distance = json.optString("distance");
        routes = json.optString("routes");

        if (details != null && details.size() >= 5) {
            arrivalTime = (String) details.get(0);
            isPassed = (Boolean) details.get(1);
            hasBus = (Boolean) details.get(2);
            isHighlighted = hasBus;
            stopType = (Integer) details.get(3);
            busStopId = (String) details.get(4);
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getDefaultIndicator() {
        return iconLabel;
    }

    @Override
    public String getLatLng() {
        return latitude + "," + longitude;
    }

    @Override
    public String getFriendlyName() {
        return name;
    }

    @Override
    public int getType() {
        return TYPE_STOP;
    }

    @Override
    public String getPlaceId() {
        return atcoId;
    }
}
