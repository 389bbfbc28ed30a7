package app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * The app's HTTP GET (ApiUrls + CommsTask, as DeparturesFragment fetches) against the stand-in server
 * that the app's server_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class CommsTaskTest {

    private StandInServer server;
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final CommsTask.Callback callback = new CommsTask.Callback() {
        @Override public void onSuccess(String response) { results.add(response); }
        @Override public void onFailure(Exception e) { results.add("failure"); }
    };

    @Before
    public void startServer() throws Exception {
        // The app's setting names the stand-in's usual port; another run may hold it for a moment.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = StandInServer.start(StandInServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (attempt == 40) throw e;
                Thread.sleep(250);
            }
        }
    }

    @After
    public void stopServer() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
        if (server != null) server.stop();
    }

    private void waitForResult() throws InterruptedException {
        for (long waited = 0; waited < 10000 && results.isEmpty(); waited += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void departuresOfAStopAreTheNextHourOfItsTimetabledBuses() throws Exception {
        // Wednesday 12 March 2025, 09:00 in London (GMT).
        server.setClock(Clock.fixed(Instant.parse("2025-03-12T09:00:00Z"), ZoneOffset.UTC));
        // Oxford Circus (stop L, 490099013A) in the stand-in's data: route 7 leaves Marble Arch every
        // 8 minutes from 07:00 to 10:00 and is 6 minutes from there; route 63 leaves Westminster
        // every 10 minutes until 09:30, then every 15, and is 11 minutes from there. Buses that
        // have left their first stop by 09:00 are live (an eta and a vehicle); the rest are
        // scheduled (sta).
        new CommsTask(callback).execute(ApiUrls.INSTANCE.departuresUrl("490099013A"));
        waitForResult();

        JSONArray events = new JSONObject(results.get(0)).getJSONObject("msptl_response")
                .getJSONObject("server_response").getJSONArray("fboard_events");
        List<String> board = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            board.add(e.getString("service") + " "
                    + (e.has("eta") ? "eta " + e.getString("eta").substring(11, 16) + " " + e.getString("vehicle_id")
                                    : "sta " + e.getString("sta").substring(11, 16)));
        }
        assertEquals(Arrays.asList(
                "63 eta 09:01 LB07 0850",
                "7 eta 09:06 LB01 0900",
                "63 eta 09:11 LB07 0900",
                "7 sta 09:14",
                "63 sta 09:21",
                "7 sta 09:22",
                "7 sta 09:30",
                "63 sta 09:31",
                "7 sta 09:38",
                "63 sta 09:41",
                "7 sta 09:46",
                "7 sta 09:54",
                "63 sta 09:56"), board);
    }

    @Test
    public void unknownStopIsAFailure() throws Exception {
        new CommsTask(callback).execute(ApiUrls.INSTANCE.departuresUrl("no-such-stop"));
        waitForResult();

        assertEquals(List.of("failure"), results);
    }
}
