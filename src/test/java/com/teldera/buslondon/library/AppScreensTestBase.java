package com.teldera.buslondon.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.FavouriteManager;
import com.teldera.buslondon.library.ui.RoutePlanResultFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** What the screen tests share: the app, answered by the stand-in server, started as a new process. */
public abstract class AppScreensTestBase {

    /** The planner link of a trip that takes a bus. */
    protected static final String VICTORIA_TO_THE_BRITISH_MUSEUM = "buslondon://routeplan?origintitle=Victoria"
            + "&originlat=51.4953&originlng=-0.1442&desttitle=British%20Museum&destlat=51.5194&destlng=-0.127";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // A weekday morning, when the stand-in's buses run (none do between about 01:00 and 05:00).
        server.setClock(java.time.Clock.fixed(java.time.Instant.parse("2025-03-12T10:00:00Z"), java.time.ZoneOffset.UTC));
        StartApp.pointAppAt(server);
        StartApp.placeDeviceAt(51.5099, -0.1343); // Piccadilly Circus
        // the app's statics outlive a test's Application: start each test as a new process would
        app.location.OnboardingPrefs.onboardingShown = false;
        HomeActivity.userDoesNotWantToUseLocation = false;
        FavouriteManager.instance = null;
        app.utils.RateHelper.frozen = false;
    }

    @After
    public void stopServer() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
        server.stop();
    }

    protected static HomeActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    protected static Fragment shown(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * In the shown planner, picks the next weekday (tomorrow at the earliest) at 09:00 in its date
     * and time pickers, when the stand-in's buses run, then taps Find and waits for the results.
     */
    protected static RoutePlanResultFragment findJourneysOnAWeekdayMorning(HomeActivity activity) {
        View planner = shown(activity).getView();
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        planner.findViewById(R.id.journey_departure_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        planner.findViewById(R.id.journey_departure_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        planner.findViewById(R.id.calculate_fab).performClick();
        run(() -> shown(activity) instanceof RoutePlanResultFragment);
        assertTrue("no journeys found", shown(activity) instanceof RoutePlanResultFragment);
        return (RoutePlanResultFragment) shown(activity);
    }

    /** Opens the first nearby stop and waits for its departures. */
    protected static RecyclerView departuresOfFirstNearbyStop(HomeActivity activity) {
        RecyclerView stops = activity.findViewById(R.id.nearbyRecyclerView);
        run(() -> stops.getChildCount() > 0);
        stops.getChildAt(0).performClick();
        RecyclerView departures = shown(activity).getView().findViewById(R.id.departure_list);
        run(() -> departures.getChildCount() > 0);
        return departures;
    }

    /** Runs the app for a while: answers arrive on other threads, timers on the main looper. */
    protected static void run(BooleanSupplier until) {
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
