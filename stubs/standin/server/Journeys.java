/*
 * Stand-in server for the app's API: the journey planner. It resolves both ends (ATCO code, stop
 * code, stop name, place name or "lat,lng"), then searches the made-up route network of
 * london.json for the earliest arrival (walk to a stop, buses from the timetables, walking
 * changes, walk to the end) and returns up to three journeys, each leaving after the previous
 * one, as leg lists with Google encoded polylines.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

class Journeys {

    private static final double ACCESS_METRES = 800;     // walk to the first / from the last stop
    private static final double CHANGE_METRES = 300;     // walk between stops when changing buses
    private static final double WALK_ONLY_METRES = 1000; // ends this close also get a walk-only journey
    private static final double WALK_METRES_PER_MINUTE = 80;
    private static final double STREET_FACTOR = 1.25;    // streets are longer than the straight line
    private static final int HORIZON_MINUTES = 180;
    private static final int MAX_JOURNEYS = 3;

    private final LondonData data;

    Journeys(LondonData data) {
        this.data = data;
    }

    /** One end of a journey. */
    static class End {
        String name;
        double lat, lon;
        LondonData.Stop stop;
    }

    /** A step of the search: reaching a stop (or the end, stop == null) at a time. */
    private static class Label {
        final LondonData.Stop stop;
        final ZonedDateTime time;
        final boolean byBus;
        final Label prev;
        final LondonData.Trip trip;   // set when reached by bus
        final int from, to;           // stop indexes of that ride

        Label(LondonData.Stop stop, ZonedDateTime time, boolean byBus, Label prev, LondonData.Trip trip, int from, int to) {
            this.stop = stop;
            this.time = time;
            this.byBus = byBus;
            this.prev = prev;
            this.trip = trip;
            this.from = from;
            this.to = to;
        }
    }

    JSONObject plan(String from, String to, String date, String time, ZonedDateTime now) throws JSONException {
        End origin = resolve(from, "Start");
        End destination = resolve(to, "Destination");
        if (origin == null || destination == null) return AppApi.status("NOT_FOUND");
        ZonedDateTime leave = when(date, time, now);

        JSONArray list = new JSONArray();
        if (LondonData.metres(origin.lat, origin.lon, destination.lat, destination.lon) <= WALK_ONLY_METRES) {
            list.put(journey(Collections.singletonList(walkLeg(origin, destination, leave))));
        }
        ZonedDateTime after = leave;
        boolean anyBus = false;
        for (int n = 0; n < MAX_JOURNEYS; n++) {
            Label found = search(origin, destination, after);
            if (found == null) break;
            List<JSONObject> legs = legs(origin, destination, found);
            list.put(journey(legs));
            anyBus = true;
            // The next journey leaves at least a minute after this one.
            after = ZonedDateTime.parse(legs.get(0).getJSONObject("start").getString("time"), AppApi.TIME).plusMinutes(1);
        }
        if (list.length() == 0) return AppApi.status("NO_RESULTS");
        JSONArray tickets = new JSONArray();
        if (anyBus) tickets.put(new JSONObject().put("mode", "BUS").put("exact_cost", String.valueOf(singleFarePence())));
        return AppApi.msptl(new JSONObject().put("journey_list", list).put("ticket_list", tickets));
    }

    // Ends and time ......................................................................................

    End resolve(String text, String pointName) {
        String t = text.trim();
        End end = new End();
        if (t.matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?")) {
            String[] ll = t.split(",");
            end.lat = Double.parseDouble(ll[0].trim());
            end.lon = Double.parseDouble(ll[1].trim());
            end.name = pointName;
            return end;
        }
        LondonData.Stop stop = data.stop(t);
        for (LondonData.Stop s : data.stops.values()) {
            if (stop == null && s.name.equalsIgnoreCase(t)) stop = s;
        }
        if (stop != null) {
            end.stop = stop;
            end.name = stop.name;
            end.lat = stop.lat;
            end.lon = stop.lon;
            return end;
        }
        for (LondonData.Place p : data.places) {
            if (p.shortLabel.equalsIgnoreCase(t) || p.label.equalsIgnoreCase(t)) {
                end.name = p.shortLabel;
                end.lat = p.lat;
                end.lon = p.lon;
                return end;
            }
        }
        return null;
    }

    private ZonedDateTime when(String date, String time, ZonedDateTime now) {
        LocalDate d = date.isEmpty() ? now.toLocalDate() : parse(date, new String[]{"yyyy-MM-dd", "dd/MM/yyyy", "yyyyMMdd"}, LocalDate::parse);
        LocalTime t = time.isEmpty() ? now.toLocalTime() : parse(time, new String[]{"HH:mm", "HHmm", "HH:mm:ss"}, LocalTime::parse);
        return d.atTime(t).atZone(data.zone);
    }

    private interface Parser<T> {
        T parse(CharSequence text, DateTimeFormatter format);
    }

    private static <T> T parse(String text, String[] patterns, Parser<T> parser) {
        for (int i = 0; ; i++) {
            try {
                return parser.parse(text, DateTimeFormatter.ofPattern(patterns[i]));
            } catch (DateTimeParseException e) {
                if (i == patterns.length - 1) throw e;
            }
        }
    }

    // Search .............................................................................................

    private static int walkMinutes(double metres) {
        return (int) Math.ceil(metres * STREET_FACTOR / WALK_METRES_PER_MINUTE);
    }

    private static double metres(End e, LondonData.Stop s) {
        return e.stop == s ? 0 : LondonData.metres(e.lat, e.lon, s.lat, s.lon);
    }

    /** Earliest arrival at the destination leaving the origin at `leave`, or null. */
    private Label search(End origin, End destination, ZonedDateTime leave) {
        Map<LondonData.Stop, ZonedDateTime> bestBus = new HashMap<>(), bestWalk = new HashMap<>();
        PriorityQueue<Label> queue = new PriorityQueue<>((a, b) -> a.time.compareTo(b.time));
        for (LondonData.Stop s : data.stops.values()) {
            double m = metres(origin, s);
            if (m <= ACCESS_METRES) offer(queue, bestWalk, new Label(s, leave.plusMinutes(walkMinutes(m)), false, null, null, 0, 0));
        }
        ZonedDateTime bestEnd = null;
        while (!queue.isEmpty()) {
            Label l = queue.poll();
            if (l.stop == null) return l;
            ZonedDateTime best = (l.byBus ? bestBus : bestWalk).get(l.stop);
            if (best != null && best.isBefore(l.time)) continue;
            for (LondonData.Route r : data.routesAt(l.stop)) {
                int i = r.indexOf(l.stop);
                if (i == r.stops.size() - 1) continue;
                // Changing buses takes at least a minute.
                ZonedDateTime ready = l.byBus ? l.time.plusMinutes(1) : l.time;
                List<LondonData.Trip> next = data.tripsAt(r, i, ready, ready.plusMinutes(HORIZON_MINUTES));
                if (next.isEmpty()) continue;
                LondonData.Trip trip = next.get(0);
                for (int j = i + 1; j < r.stops.size(); j++) {
                    offer(queue, bestBus, new Label(r.stops.get(j), trip.at(j, data.zone), true, l, trip, i, j));
                }
            }
            if (!l.byBus) continue;
            for (LondonData.Stop s : data.stops.values()) {
                double m = LondonData.metres(l.stop, s);
                if (s != l.stop && m <= CHANGE_METRES) {
                    offer(queue, bestWalk, new Label(s, l.time.plusMinutes(walkMinutes(m)), false, l, null, 0, 0));
                }
            }
            double m = metres(destination, l.stop);
            ZonedDateTime arrive = l.time.plusMinutes(walkMinutes(m));
            if (m <= ACCESS_METRES && (bestEnd == null || arrive.isBefore(bestEnd))) {
                bestEnd = arrive;
                queue.add(new Label(null, arrive, false, l, null, 0, 0));
            }
        }
        return null;
    }

    private static void offer(PriorityQueue<Label> queue, Map<LondonData.Stop, ZonedDateTime> best, Label l) {
        ZonedDateTime known = best.get(l.stop);
        if (known == null || l.time.isBefore(known)) {
            best.put(l.stop, l.time);
            queue.add(l);
        }
    }

    // Answer .............................................................................................

    private List<JSONObject> legs(End origin, End destination, Label end) throws JSONException {
        List<Label> chain = new ArrayList<>();
        for (Label l = end; l != null; l = l.prev) chain.add(0, l);
        List<JSONObject> legs = new ArrayList<>();
        // First walk: leave just in time for the first bus.
        Label first = chain.get(0), firstBus = chain.get(1);
        ZonedDateTime board = firstBus.trip.at(firstBus.from, data.zone);
        int access = walkMinutes(metres(origin, first.stop));
        if (access > 0) legs.add(walkLeg(origin, stopEnd(first.stop), board.minusMinutes(access)));
        for (int k = 1; k < chain.size(); k++) {
            Label l = chain.get(k);
            if (l.byBus) {
                legs.add(busLeg(l));
            } else {
                End to = l.stop == null ? destination : stopEnd(l.stop);
                End from = stopEnd(l.prev.stop);
                if (LondonData.metres(from.lat, from.lon, to.lat, to.lon) > 0 || l.stop != null) {
                    legs.add(walkLeg(from, to, l.prev.time));
                }
            }
        }
        return legs;
    }

    private static End stopEnd(LondonData.Stop s) {
        End e = new End();
        e.stop = s;
        e.name = s.name;
        e.lat = s.lat;
        e.lon = s.lon;
        return e;
    }

    private JSONObject place(End e, ZonedDateTime time) throws JSONException {
        JSONObject p = new JSONObject().put("name", e.name).put("geo_lat", e.lat).put("geo_long", e.lon)
                .put("time", AppApi.TIME.format(time));
        if (e.stop != null) p.put("stop-code", e.stop.atco).put("indicator", e.stop.indicator);
        return p;
    }

    private JSONObject walkLeg(End from, End to, ZonedDateTime start) throws JSONException {
        ZonedDateTime end = start.plusMinutes(walkMinutes(LondonData.metres(from.lat, from.lon, to.lat, to.lon)));
        return new JSONObject()
                .put("mode", "WALK")
                .put("duration", Duration.between(start, end).toMillis())
                .put("start", place(from, start))
                .put("end", place(to, end))
                .put("geometry", new JSONObject().put("coords", encode(new double[][]{{from.lat, from.lon}, {to.lat, to.lon}})));
    }

    private JSONObject busLeg(Label l) throws JSONException {
        LondonData.Route r = l.trip.route;
        ZonedDateTime start = l.trip.at(l.from, data.zone), end = l.trip.at(l.to, data.zone);
        JSONArray stops = new JSONArray();
        double[][] line = new double[l.to - l.from + 1][];
        for (int i = l.from; i <= l.to; i++) {
            LondonData.Stop s = r.stops.get(i);
            line[i - l.from] = new double[]{s.lat, s.lon};
            if (i > l.from) stops.put(new JSONObject().put("name", s.name).put("geo_lat", s.lat).put("geo_long", s.lon));
        }
        return new JSONObject()
                .put("mode", "BUS")
                .put("service_code", r.service)
                .put("mxd_route_id", r.id)
                .put("headsign", r.last().name)
                .put("duration", Duration.between(start, end).toMillis())
                .put("start", place(stopEnd(r.stops.get(l.from)), start))
                .put("end", place(stopEnd(r.stops.get(l.to)), end))
                .put("intermediate_stops", stops)
                .put("geometry", new JSONObject().put("coords", encode(line)));
    }

    private static JSONObject journey(List<JSONObject> legs) throws JSONException {
        ZonedDateTime start = ZonedDateTime.parse(legs.get(0).getJSONObject("start").getString("time"), AppApi.TIME);
        ZonedDateTime end = ZonedDateTime.parse(legs.get(legs.size() - 1).getJSONObject("end").getString("time"), AppApi.TIME);
        return new JSONObject().put("duration", Duration.between(start, end).toMillis()).put("leg_list", new JSONArray(legs));
    }

    /** The adult pay-as-you-go bus fare of the fares table, in pence. */
    private long singleFarePence() throws JSONException {
        JSONObject type = data.fares.getJSONArray("ticketTypes").getJSONObject(0);
        Object ticket = type.get("ticket");
        JSONObject first = ticket instanceof JSONArray ? ((JSONArray) ticket).getJSONObject(0) : (JSONObject) ticket;
        return Math.round(Double.parseDouble(first.getString("payAsYouGo")) * 100);
    }

    /** Google's encoded polyline format (as PolyUtil.decode reads it). */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
