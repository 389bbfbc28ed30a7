package models;

import android.content.Context;

import com.teldera.buslondon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One service's next departures from a stop: the first board event of the service
 * ({service, mxd_route_id, destination, vehicle_id?, eta|sta}) and the times of up to four of its
 * buses, soonest first ("yyyy-MM-dd'T'HH:mm:ssZ").
 */
public class DepartureBus {

    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public String routeNumber;
    public String busNo;
    public String routeName;
    public String routeId;
    public String timetableKey;
    public String destination;
    public String direction;
    public String towards;
    /** The plate of the bus when it is running live, else "". */
    public String vehicleId;
    public String additionalTimes = "";
    public ArrayList<String> times;

    public DepartureBus(JSONObject event, ArrayList<String> times) {
        this.times = times;
        routeNumber = event.optString("service");
        busNo = routeNumber;
        routeId = event.optString("mxd_route_id");
        timetableKey = routeId;
        destination = event.optString("destination");
        direction = destination;
        towards = destination;
        routeName = destination;
        vehicleId = event.optString("vehicle_id", "");

        // the later buses of this service, e.g. "12, 20 mins"
        StringBuilder later = new StringBuilder();
        for (int i = 1; i < times.size(); i++) {
            long minutes = minutesUntil(times.get(i));
            if (minutes < 0) {
                continue;
            }
            if (later.length() > 0) {
                later.append(", ");
            }
            later.append(minutes);
        }
        if (later.length() > 0) {
            additionalTimes = later + " mins";
        }
    }

    /**
     * The first bus: "Due", "5 mins", the no-buses-in-30-minutes text when it is further away,
     * or the no-live-bus text when there is no time at all.
     */
    public String getExpectedTime(Context context) {
        if (times == null || times.isEmpty()) {
            return context.getString(R.string.no_live_bus);
        }
        long minutes = minutesUntil(times.get(0));
        if (minutes < 0) {
            return context.getString(R.string.no_live_bus);
        }
        if (minutes > 30) {
            return context.getString(R.string.no_buses_found_30_min);
        }
        if (minutes == 0) {
            return context.getString(R.string.due);
        }
        return context.getString(R.string.time_mins, String.valueOf(minutes));
    }

    /** Whole minutes from now until the given time, 0 when it is now or just past; -1 if unreadable. */
    private static long minutesUntil(String time) {
        try {
            Date date = new SimpleDateFormat(TIME_FORMAT, Locale.UK).parse(time);
            return Math.max(0, (date.getTime() - System.currentTimeMillis()) / 60000L);
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }
}
