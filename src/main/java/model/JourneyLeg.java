package model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One leg of a planned journey, from the journey planner's leg_list entry: {mode WALK|BUS,
 * service_code, headsign, duration (ms), start, end, intermediate_stops, geometry.coords}.
 */
public class JourneyLeg {

    /** Where a leg starts or ends, as the lists show it. */
    public static class Stop {
        public Date time;
        public String name;
        /** The stop's letter, drawn in its icon; "" for a place that is not a stop. */
        public String iconType;
    }

    /** Where a leg starts or ends, as the map places it. */
    public static class Point {
        public String latitude;
        public String longitude;
        /** The stop's letter, drawn on the map; "" for a place that is not a stop. */
        public String label;
    }

    public String mode;
    public String routeNumber;
    public String routeInfo;
    public String destination;
    public int minutes;
    /** The stops passed between boarding and alighting. */
    public int stopCount;
    /** The stops after boarding, the alighting stop last; each has a name. */
    public JSONArray intermediateStops;
    public Stop startStop;
    public Stop endStop;
    public Point from;
    public Point to;
    private final String geometry;

    public JourneyLeg(JSONObject leg) {
        mode = leg.optString("mode");
        routeNumber = leg.optString("service_code");
        routeInfo = leg.has("headsign") ? leg.optString("headsign") : null;
        destination = leg.optString("headsign");
        minutes = (int) (leg.optLong("duration") / 60000L);
        intermediateStops = leg.optJSONArray("intermediate_stops");
        if (intermediateStops == null) {
            intermediateStops = new JSONArray();
        }
        stopCount = Math.max(0, intermediateStops.length() - 1);
        JSONObject start = leg.optJSONObject("start");
        JSONObject end = leg.optJSONObject("end");
        startStop = stop(start);
        endStop = stop(end);
        from = point(start);
        to = point(end);
        JSONObject shape = leg.optJSONObject("geometry");
        geometry = shape == null ? null : shape.optString("coords", null);
    }

    /** The leg's path on the map. */
    public ArrayList<LatLng> getPoints() {
        ArrayList<LatLng> points = new ArrayList<>();
        if (geometry != null) {
            points.addAll(PolyUtil.decode(geometry));
        }
        return points;
    }

    private static Stop stop(JSONObject place) {
        Stop stop = new Stop();
        if (place != null) {
            stop.name = place.optString("name");
            stop.iconType = place.optString("indicator");
            try {
                stop.time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).parse(place.optString("time"));
            } catch (Exception e) {
                stop.time = null;
            }
        }
        return stop;
    }

    private static Point point(JSONObject place) {
        Point point = new Point();
        if (place != null) {
            point.latitude = String.valueOf(place.optDouble("geo_lat"));
            point.longitude = String.valueOf(place.optDouble("geo_long"));
            point.label = place.optString("indicator");
        }
        return point;
    }
}
