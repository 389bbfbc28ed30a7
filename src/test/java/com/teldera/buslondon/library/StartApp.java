package com.teldera.buslondon.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.dorromex.trigger.ble.model.dao.BleTriggerProvider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teldera.buslondon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.utils.ApiUrls;
import standin.server.StandInServer;

/**
 * The README's start command (not one of the tests: surefire leaves it out by name). Starts the
 * stand-in server, opens the app as the launcher does, in Robolectric, with the device placed in
 * central London, and saves what the screen shows to target/screen-&lt;tab&gt;.png.
 * -Dtab=planner|nearby|bookmarks|balance|more selects a tab; -Dlink=buslondon://... opens a link
 * instead of the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server;
        try {
            server = StandInServer.start(StandInServer.DEFAULT_PORT);
        } catch (java.io.IOException busy) {
            server = StandInServer.start(0);
        }
        try {
            pointAppAt(server);
            placeDeviceAt(51.5099, -0.1343); // Piccadilly Circus
            // Android creates the app's providers as its process starts (the beacon SDK's trigger
            // provider among them); Robolectric only on first use
            Robolectric.setupContentProvider(BleTriggerProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".bletriggerprovider");

            String link = System.getProperty("link", "");
            String tab = System.getProperty("tab", "nearby");
            Intent intent = link.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

            // the launch opens Nearby; another tab is selected as a user taps it
            if (link.isEmpty() && !"nearby".equals(tab)) {
                BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
                tabs.setSelectedItemId(tabId(tab));
            }
            // let the screen load what it asks the server for and play its animations
            waitFor(() -> false, 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View screen = activity.getWindow().getDecorView();
            // a last layout pass, so views changed by the answers are measured and placed
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), screen.getHeight());
            // a drawing outside a frame doesn't move animations on: show them as they end
            endAnimations(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot.dir", "target"),
                    "screen-" + (link.isEmpty() ? tab : "link") + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("StartApp: saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setLayoutAnimation(null);
            for (int i = 0; i < group.getChildCount(); i++) {
                endAnimations(group.getChildAt(i));
            }
        }
    }

    private static int tabId(String tab) {
        switch (tab) {
            case "planner":
                return R.id.action_planner;
            case "bookmarks":
                return R.id.action_favourite;
            case "balance":
                return R.id.action_balance;
            case "more":
                return R.id.action_more;
            default:
                return R.id.action_nearby;
        }
    }

    /** Points the app's API (ApiUrls, from R.string.server_url) at the running stand-in server. */
    static void pointAppAt(StandInServer server) {
        Context app = RuntimeEnvironment.getApplication();
        ApiUrls.INSTANCE.setBaseUrl("http://127.0.0.1:" + server.port() + "/api?cid=" + app.getString(R.string.cid));
    }

    /** A device whose location is on, allowed to the app, and last known at the given point. */
    static void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /** Runs the main looper until the condition holds or 10 s have passed; answers arrive from other threads. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    private static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
