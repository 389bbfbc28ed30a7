/*
 * Stand-in server for the app's API: the made-up stops, routes, timetables, places, notices and
 * fares of london.json (beside this file), read once, with the geometry and timetable arithmetic
 * the answers are computed from.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LondonData {

    static final String FILE = "stubs/standin/server/london.json";

    static class Stop {
        String atco, code, name, indicator;
        double lat, lon;
    }

    static class Route {
        int number;                 // 1-based position in the file, part of the vehicle plates
        String id, service;
        List<Stop> stops = new ArrayList<>();
        int[] offsets;              // minutes from the first stop to each stop
        Map<String, int[]> trips = new LinkedHashMap<>();   // day type -> first-stop departures, minutes after the service day's midnight

        int indexOf(Stop s) {
            return stops.indexOf(s);
        }

        Stop first() {
            return stops.get(0);
        }

        Stop last() {
            return stops.get(stops.size() - 1);
        }
    }

    static class Place {
        String label, shortLabel, type, osmid;
        double lat, lon;
    }

    static class Notice {
        String atco, text;
        int from, to;
    }

    /** One run of a route on a service day. */
    static class Trip {
        final Route route;
        final LocalDate day;
        final int departure;

        Trip(Route route, LocalDate day, int departure) {
            this.route = route;
            this.day = day;
            this.departure = departure;
        }

        ZonedDateTime at(int stopIndex, ZoneId zone) {
            return day.atStartOfDay(zone).plusMinutes(departure + route.offsets[stopIndex]);
        }

        /** A made-up number plate naming the route and the first-stop departure, e.g. "LB03 0915". */
        String plate() {
            return String.format("LB%02d %02d%02d", route.number, departure / 60, departure % 60);
        }
    }

    final ZoneId zone;
    final String operator;
    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final JSONObject fares;

    private LondonData(JSONObject doc) throws JSONException {
        zone = ZoneId.of(doc.getString("zone"));
        operator = doc.getString("operator");
        JSONArray s = doc.getJSONArray("stops");
        for (int i = 0; i < s.length(); i++) {
            JSONObject o = s.getJSONObject(i);
            Stop stop = new Stop();
            stop.atco = o.getString("atco");
            stop.code = o.getString("code");
            stop.name = o.getString("name");
            stop.indicator = o.getString("indicator");
            stop.lat = o.getDouble("lat");
            stop.lon = o.getDouble("lon");
            stops.put(stop.atco, stop);
        }
        JSONArray r = doc.getJSONArray("routes");
        for (int i = 0; i < r.length(); i++) {
            JSONObject o = r.getJSONObject(i);
            Route route = new Route();
            route.number = i + 1;
            route.id = o.getString("id");
            route.service = o.getString("service");
            JSONArray ids = o.getJSONArray("stops");
            for (int j = 0; j < ids.length(); j++) {
                route.stops.add(stops.get(ids.getString(j)));
            }
            // Running time between stops from the distance at the route's average speed.
            double kmh = o.getDouble("kmh");
            route.offsets = new int[route.stops.size()];
            double minutes = 0;
            for (int j = 1; j < route.stops.size(); j++) {
                minutes += metres(route.stops.get(j - 1), route.stops.get(j)) / 1000.0 / kmh * 60.0;
                route.offsets[j] = Math.max(route.offsets[j - 1] + 1, (int) Math.round(minutes));
            }
            JSONObject tt = o.getJSONObject("timetable");
            for (String dayType : new String[]{"weekday", "saturday", "sunday"}) {
                JSONArray periods = tt.optJSONArray(dayType);
                if (periods == null) continue;
                List<Integer> deps = new ArrayList<>();
                for (int j = 0; j < periods.length(); j++) {
                    JSONArray p = periods.getJSONArray(j);
                    int end = minutes(p.getString(1));
                    for (int t = minutes(p.getString(0)); t < end; t += p.getInt(2)) {
                        deps.add(t);
                    }
                }
                route.trips.put(dayType, deps.stream().mapToInt(Integer::intValue).sorted().toArray());
            }
            routes.add(route);
        }
        JSONArray p = doc.getJSONArray("places");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            Place place = new Place();
            place.label = o.getString("label");
            place.shortLabel = o.getString("short");
            place.type = o.getString("type");
            place.osmid = o.getString("osmid");
            place.lat = o.getDouble("lat");
            place.lon = o.getDouble("lon");
            places.add(place);
        }
        JSONArray n = doc.getJSONArray("notices");
        for (int i = 0; i < n.length(); i++) {
            JSONObject o = n.getJSONObject(i);
            Notice notice = new Notice();
            notice.atco = o.getString("atco");
            notice.text = o.getString("text");
            notice.from = minutes(o.getString("from"));
            notice.to = minutes(o.getString("to"));
            notices.add(notice);
        }
        fares = doc.getJSONObject("fares");
    }

    /**
     * Reads the data file named by the system property standin.data, else stubs/standin/server/
     * london.json under the working directory or under a folder above this class's location.
     */
    static LondonData load() throws IOException {
        File file = locate();
        try {
            return new LondonData(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad stand-in data in " + file, e);
        }
    }

    private static File locate() throws IOException {
        String named = System.getProperty("standin.data");
        if (named != null) return new File(named);
        File file = new File(FILE);
        if (file.isFile()) return file;
        try {
            File dir = new File(LondonData.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                if (new File(dir, FILE).isFile()) return new File(dir, FILE);
            }
        } catch (URISyntaxException | SecurityException | NullPointerException ignored) {
            // fall through to the error below
        }
        throw new IOException("stand-in data not found: " + FILE + " (set -Dstandin.data=<path>)");
    }

    static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    static String dayType(LocalDate day) {
        DayOfWeek d = day.getDayOfWeek();
        return d == DayOfWeek.SATURDAY ? "saturday" : d == DayOfWeek.SUNDAY ? "sunday" : "weekday";
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double metres(Stop a, Stop b) {
        return metres(a.lat, a.lon, b.lat, b.lon);
    }

    /** The routes that call at a stop, in file order. */
    List<Route> routesAt(Stop stop) {
        List<Route> list = new ArrayList<>();
        for (Route r : routes) {
            if (r.stops.contains(stop)) list.add(r);
        }
        return list;
    }

    Route route(String id) {
        for (Route r : routes) {
            if (r.id.equalsIgnoreCase(id)) return r;
        }
        return null;
    }

    /** A stop by ATCO code or by its 5-digit stop code. */
    Stop stop(String code) {
        for (Stop s : stops.values()) {
            if (s.atco.equalsIgnoreCase(code) || s.code.equals(code)) return s;
        }
        return null;
    }

    /**
     * The trips of a route that reach the stop at index stopIndex from `from` (inclusive) until
     * `until` (exclusive), soonest first. Service days start at midnight and may run past the next
     * midnight (departures of 24:00 and later), so the day before is searched too.
     */
    List<Trip> tripsAt(Route route, int stopIndex, ZonedDateTime from, ZonedDateTime until) {
        List<Trip> found = new ArrayList<>();
        LocalDate firstDay = from.withZoneSameInstant(zone).toLocalDate().minusDays(1);
        LocalDate lastDay = until.withZoneSameInstant(zone).toLocalDate();
        for (LocalDate day = firstDay; !day.isAfter(lastDay); day = day.plusDays(1)) {
            int[] deps = route.trips.get(dayType(day));
            if (deps == null) continue;
            for (int dep : deps) {
                Trip trip = new Trip(route, day, dep);
                ZonedDateTime t = trip.at(stopIndex, zone);
                if (!t.isBefore(from) && t.isBefore(until)) found.add(trip);
            }
        }
        found.sort((a, b) -> a.at(stopIndex, zone).compareTo(b.at(stopIndex, zone)));
        return found;
    }

    /** The trip a plate names on a route (see Trip.plate), if it runs on the given service day. */
    Trip trip(Route route, LocalDate day, String plateWithoutSpaces) {
        int[] deps = route.trips.get(dayType(day));
        if (deps == null) return null;
        for (int dep : deps) {
            Trip trip = new Trip(route, day, dep);
            if (trip.plate().replace(" ", "").equalsIgnoreCase(plateWithoutSpaces)) return trip;
        }
        return null;
    }
}
