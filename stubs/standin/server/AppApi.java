/*
 * Stand-in server for the app's API: answers the app's GET requests (the ApiUrls.kt templates of
 * res/values/api.xml, told apart by their "op" parameter), each computed from the made-up data of
 * london.json and the current time: stops by distance, departures and live buses from the
 * timetables, searches by name, routes by their stop lists, journeys (see Journeys), fares.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class AppApi implements HttpHandler {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
    private static final double NEARBY_METRES = 800;
    private static final int NEARBY_MAX = 20;
    private static final int DEPARTURE_WINDOW_MINUTES = 60;

    private final LondonData data;
    private final Journeys journeys;
    volatile Clock clock = Clock.systemUTC();
    /** The push registrations received (op=register), in order. */
    final List<Map<String, String>> registrations = new java.util.concurrent.CopyOnWriteArrayList<>();

    AppApi(LondonData data) {
        this.data = data;
        this.journeys = new Journeys(data);
    }

    private ZonedDateTime now() {
        return ZonedDateTime.now(clock).withZoneSameInstant(data.zone).withNano(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        JSONObject answer;
        try {
            answer = answer(q.getOrDefault("op", ""), q);
        } catch (RuntimeException | JSONException e) {
            StandInServer.send(ex, 400, "application/json", "{\"msptl_response\":{\"msptl_response_status\":\"BAD_REQUEST\"}}");
            return;
        }
        if (answer == null) {
            StandInServer.send(ex, 404, "application/json", "{\"msptl_response\":{\"msptl_response_status\":\"NOT_FOUND\"}}");
        } else {
            StandInServer.send(ex, 200, "application/json", answer.toString());
        }
    }

    /** The answer to one request, or null for an unknown operation or an unknown stop or route. */
    private JSONObject answer(String op, Map<String, String> q) throws JSONException {
        switch (op) {
            case "nearby": return nearby(q.get("lat"), q.get("lon"));
            case "stop_code_search": return stopCodeSearch(q.getOrDefault("atco", ""));
            case "departures": return departures(q.getOrDefault("atco", ""));
            case "routes": return routes(q.getOrDefault("ids", ""), false);
            case "routes_by_service": return routes(q.getOrDefault("services", ""), true);
            case "live_route": return liveRoute(q.getOrDefault("id", ""), q.getOrDefault("vehicle", ""));
            case "stop_timetable": return stopTimetable(q.getOrDefault("atco", ""), q.getOrDefault("id", ""));
            case "journey": return journeys.plan(q.getOrDefault("from", ""), q.getOrDefault("to", ""),
                    q.getOrDefault("date", ""), q.getOrDefault("time", ""), now());
            case "location_search": return locationSearch(q.getOrDefault("term", ""), q.get("lat"), q.get("lon"));
            case "stops_routes_search": return stopsRoutesSearch(q.getOrDefault("term", ""));
            case "fares": return new JSONObject().put("bus_fares", data.fares);
            case "register": registrations.add(q); return status("OK");
            case "ping": return status("OK");
            default: return null;
        }
    }

    static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("msptl_response", new JSONObject().put("msptl_response_status", status));
    }

    static JSONObject serverResponse(JSONObject body) throws JSONException {
        return new JSONObject().put("server_response", body);
    }

    static JSONObject msptl(JSONObject body) throws JSONException {
        return new JSONObject().put("msptl_response",
                new JSONObject().put("msptl_response_status", "OK").put("server_response", body));
    }

    // Stops ..............................................................................................

    JSONObject stopJson(LondonData.Stop s) throws JSONException {
        List<LondonData.Route> at = data.routesAt(s);
        Set<String> services = new LinkedHashSet<>();
        Object towards = JSONObject.NULL;
        for (LondonData.Route r : at) {
            services.add(r.service);
            int i = r.indexOf(s);
            if (towards == JSONObject.NULL && i < r.stops.size() - 1) towards = r.stops.get(i + 1).name;
        }
        return new JSONObject()
                .put("atco", s.atco)
                .put("stop_id", s.atco)
                .put("stop_code", s.code)
                .put("stop_name", s.name)
                .put("indicator", s.indicator)
                .put("towards", towards)
                .put("routes", String.join(" ", services))
                .put("geo_lat", s.lat)
                .put("geo_long", s.lon);
    }

    private JSONObject nearby(String lat, String lon) throws JSONException {
        double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
        List<LondonData.Stop> near = new ArrayList<>();
        for (LondonData.Stop s : data.stops.values()) {
            if (LondonData.metres(la, lo, s.lat, s.lon) <= NEARBY_METRES) near.add(s);
        }
        near.sort(Comparator.comparingDouble(s -> LondonData.metres(la, lo, s.lat, s.lon)));
        JSONArray stops = new JSONArray();
        for (LondonData.Stop s : near.subList(0, Math.min(NEARBY_MAX, near.size()))) {
            stops.put(stopJson(s).put("distance", String.valueOf(Math.round(LondonData.metres(la, lo, s.lat, s.lon)))));
        }
        return serverResponse(new JSONObject().put("stops", stops));
    }

    private JSONObject stopCodeSearch(String codes) throws JSONException {
        JSONArray stops = new JSONArray();
        for (String code : codes.split(",")) {
            LondonData.Stop s = data.stop(code.trim());
            if (s != null) stops.put(stopJson(s));
        }
        return serverResponse(new JSONObject().put("stops", stops));
    }

    // Departures .........................................................................................

    /** Every bus of every route calling at the stop in the next hour, soonest first. */
    private JSONObject departures(String atco) throws JSONException {
        LondonData.Stop stop = data.stop(atco);
        if (stop == null) return null;
        ZonedDateTime now = now();
        ZonedDateTime until = now.plusMinutes(DEPARTURE_WINDOW_MINUTES);
        List<Object[]> events = new ArrayList<>();
        for (LondonData.Route r : data.routesAt(stop)) {
            int i = r.indexOf(stop);
            // A bus ends its run at the last stop: no departure from there.
            if (i == r.stops.size() - 1) continue;
            for (LondonData.Trip trip : data.tripsAt(r, i, now, until)) {
                events.add(new Object[]{trip, trip.at(i, data.zone)});
            }
        }
        events.sort(Comparator.comparing(e -> (ZonedDateTime) e[1]));
        JSONArray board = new JSONArray();
        for (Object[] e : events) {
            LondonData.Trip trip = (LondonData.Trip) e[0];
            JSONObject event = new JSONObject()
                    .put("service", trip.route.service)
                    .put("mxd_route_id", trip.route.id)
                    .put("destination", trip.route.last().name);
            // A bus that has left its first stop is tracked: it has a vehicle and an expected time.
            if (!trip.at(0, data.zone).isAfter(now)) {
                event.put("vehicle_id", trip.plate()).put("eta", TIME.format((ZonedDateTime) e[1]));
            } else {
                event.put("sta", TIME.format((ZonedDateTime) e[1]));
            }
            board.put(event);
        }
        JSONArray messages = new JSONArray();
        int minute = now.getHour() * 60 + now.getMinute();
        for (LondonData.Notice n : data.notices) {
            if (n.atco.equals(stop.atco) && minute >= n.from && minute < n.to) {
                messages.put(new JSONObject().put("text", n.text));
            }
        }
        return msptl(new JSONObject().put("fboard_events", board).put("messages", messages));
    }

    // Routes .............................................................................................

    private JSONObject routeJson(LondonData.Route r) throws JSONException {
        JSONArray stops = new JSONArray();
        for (LondonData.Stop s : r.stops) stops.put(stopJson(s));
        return new JSONObject()
                .put("service", r.service)
                .put("mxd_route_id", r.id)
                .put("origin", new JSONArray().put(new JSONObject().put("stop_name", r.first().name).put("atco", r.first().atco)))
                .put("destination", new JSONArray().put(new JSONObject().put("stop_name", r.last().name).put("atco", r.last().atco)
                        .put("destinations", new JSONArray().put(r.last().name))))
                .put("stops_on_route", stops);
    }

    /** Routes by mxd route id, or (byService) every direction of each listed service number. */
    private JSONObject routes(String ids, boolean byService) throws JSONException {
        JSONArray routes = new JSONArray();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            for (LondonData.Route r : data.routes) {
                if (byService ? r.service.equalsIgnoreCase(id) : r.id.equalsIgnoreCase(id)) routes.put(routeJson(r));
            }
        }
        return serverResponse(new JSONObject().put("routes", routes));
    }

    /** The route with the stops the named vehicle has still to reach and when. */
    private JSONObject liveRoute(String id, String vehicle) throws JSONException {
        LondonData.Route r = data.route(id);
        if (r == null) return null;
        ZonedDateTime now = now();
        JSONArray predictions = new JSONArray();
        String plate = vehicle.replaceAll("\\s+", "");
        LocalDate today = now.toLocalDate();
        for (LocalDate day : new LocalDate[]{today.minusDays(1), today}) {
            LondonData.Trip trip = data.trip(r, day, plate);
            if (trip == null || trip.at(0, data.zone).isAfter(now) || trip.at(r.stops.size() - 1, data.zone).isBefore(now)) {
                continue;
            }
            for (int i = 0; i < r.stops.size(); i++) {
                ZonedDateTime t = trip.at(i, data.zone);
                if (t.isBefore(now)) continue;
                long mins = Duration.between(now, t).toMinutes();
                String text = mins < 1 ? "Due" : mins > 30 ? "30+ mins" : mins == 1 ? "1 min" : mins + " mins";
                predictions.put(new JSONObject().put("stop_id", r.stops.get(i).atco).put("arrival_time", text));
            }
        }
        return serverResponse(new JSONObject().put("route", routeJson(r).put("predictions", predictions)));
    }

    // Timetable ..........................................................................................

    private static final String[][] DAY_NAMES = {{"weekday", "Monday to Friday"}, {"saturday", "Saturday"}, {"sunday", "Sunday"}};

    private JSONObject stopTimetable(String atco, String id) throws JSONException {
        LondonData.Stop stop = data.stop(atco);
        LondonData.Route r = data.route(id);
        if (stop == null || r == null || r.indexOf(stop) < 0) return null;
        int i = r.indexOf(stop);
        JSONArray schedules = new JSONArray();
        for (String[] day : DAY_NAMES) {
            int[] deps = r.trips.get(day[0]);
            if (deps == null || deps.length == 0) continue;
            JSONObject times = new JSONObject();
            for (int dep : deps) {
                int t = dep + r.offsets[i];
                String hour = String.format("%02d", t / 60);
                if (!times.has(hour)) times.put(hour, new JSONArray());
                times.getJSONArray(hour).put(new JSONObject().put("min", String.format("%02d", t % 60)));
            }
            schedules.put(new JSONObject()
                    .put("name", day[1])
                    .put("first_journey", new JSONObject().put("time", hhmm(deps[0] + r.offsets[i])))
                    .put("last_journey", new JSONObject().put("time", hhmm(deps[deps.length - 1] + r.offsets[i])))
                    .put("times", times));
        }
        return serverResponse(new JSONObject().put("timetable", new JSONObject().put("schedules", schedules)));
    }

    private static String hhmm(int minutes) {
        return String.format("%02d%02d", minutes / 60, minutes % 60);
    }

    // Searches ...........................................................................................

    /** True when a word of the name starts with the (lower-case) term, e.g. "oxf" or "circus" in "Oxford Circus". */
    private static boolean nameMatches(String name, String term) {
        String n = name.toLowerCase(Locale.UK);
        return n.startsWith(term) || n.contains(" " + term) || n.contains("-" + term) || n.contains("'" + term);
    }

    /** Places with a word starting with the term, nearest to the given point first. */
    private JSONObject locationSearch(String term, String lat, String lon) throws JSONException {
        String t = term.trim().toLowerCase(Locale.UK);
        List<LondonData.Place> found = new ArrayList<>();
        if (!t.isEmpty()) {
            for (LondonData.Place p : data.places) {
                if (nameMatches(p.label, t)) found.add(p);
            }
        }
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
            found.sort(Comparator.comparingDouble(p -> LondonData.metres(la, lo, p.lat, p.lon)));
        } catch (NullPointerException | NumberFormatException ignored) {
            // no point given: file order
        }
        JSONArray results = new JSONArray();
        for (LondonData.Place p : found) {
            results.put(new JSONObject()
                    .put("label", p.label)
                    .put("json_payload", new JSONObject().put("short_label", p.shortLabel))
                    .put("locating_point", new JSONObject().put("geo_lat", p.lat).put("geo_long", p.lon))
                    .put("attributes", new JSONArray().put("type:" + p.type).put("osmid:" + p.osmid)));
        }
        return msptl(new JSONObject().put("search_results", results));
    }

    /** Stops by name, stop code or ATCO code; route directions by service number or end names. */
    private JSONObject stopsRoutesSearch(String term) throws JSONException {
        String t = term.trim().toLowerCase(Locale.UK);
        JSONArray results = new JSONArray();
        if (!t.isEmpty()) {
            for (LondonData.Stop s : data.stops.values()) {
                if (nameMatches(s.name, t) || s.code.equals(t) || s.atco.equalsIgnoreCase(t)) {
                    results.put(new JSONObject()
                            .put("search_result_type", "BUS_STOP")
                            .put("label", s.name)
                            .put("payload", new JSONObject().put("atco", s.atco).put("indicator", s.indicator))
                            .put("locating_point", new JSONObject().put("geo_lat", s.lat).put("geo_long", s.lon)));
                }
            }
            for (LondonData.Route r : data.routes) {
                String service = r.service.toLowerCase(Locale.UK);
                boolean byEnds = nameMatches(r.first().name, t) || nameMatches(r.last().name, t);
                if (service.startsWith(t) || byEnds) {
                    // The same for both directions: the end names in alphabetical order.
                    String a = r.first().name, b = r.last().name;
                    String overall = a.compareTo(b) <= 0 ? a + " - " + b : b + " - " + a;
                    results.put(new JSONObject()
                            .put("search_result_type", "BUS_ROUTE")
                            .put("label", r.service)
                            .put("payload", new JSONObject()
                                    .put("mxd_route_id", r.id)
                                    .put("service", r.service)
                                    .put("operator_name", data.operator)
                                    .put("overall_desc_section", overall)
                                    .put("description", r.first().name + " to " + r.last().name)
                                    .put("origin", r.first().name)
                                    .put("destination", r.last().name)));
                }
            }
        }
        return msptl(new JSONObject().put("search_results", results));
    }
}
