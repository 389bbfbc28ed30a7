package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/** The app's HTTP GET against the stand-in server that the app's server_url setting names. */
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
        if (server != null) server.stop();
    }

    private void waitForResult() throws InterruptedException {
        for (long waited = 0; waited < 10000 && results.isEmpty(); waited += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void stopSearchAnswerReachesTheCallback() throws Exception {
        new CommsTask(callback).execute(ApiUrls.INSTANCE.stopCodeSearchUrl("490099001A"));
        waitForResult();

        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains("490099001A"));
    }

    @Test
    public void unknownStopIsAFailure() throws Exception {
        new CommsTask(callback).execute(ApiUrls.INSTANCE.departuresUrl("no-such-stop"));
        waitForResult();

        assertEquals(List.of("failure"), results);
    }
}
