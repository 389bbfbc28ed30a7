/*
 * Each test starts a local server, points the app at it, places the device at a fixed position,
 * then resets the statics the app keeps across Application instances so the test begins as a new
 * process would. The tests drive HomeActivity through Robolectric controllers: how the launcher
 * intent resolves, the toolbar and five tabs, a nearby launch from a geo link, a tab tap after
 * state is saved, the rating session counter and the lifecycle after recreation. Screens are read
 * only after the main looper is idled, so pending fragment transactions have been committed.
 */
package com.teldera.buslondon.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.ui.BookmarksBaseFragment;
import com.teldera.buslondon.library.ui.MoreFragment;
import com.teldera.buslondon.library.ui.NearbyFragment;
import com.teldera.buslondon.library.ui.OysterWebViewFragment;
import com.teldera.buslondon.library.ui.RoutePlanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.StandInServer;

/**
 * The app as a user opens it: Android creates the Application named in the manifest, the launcher
 * activity shows its toolbar, its five tabs and the nearby stops, and each tab opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Started anew in startServer and stopped in stopServer, so no test sees another test's
     * server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        StartApp.pointAppAt(server);
        StartApp.placeDeviceAt(51.5099, -0.1343); // Piccadilly Circus
        // the app's statics outlive a test's Application: start each test as a new process would
        app.location.OnboardingPrefs.onboardingShown = false;
        HomeActivity.userDoesNotWantToUseLocation = false;
        com.teldera.buslondon.library.managers.FavouriteManager.instance = null;
    }

    @After
    public void stopServer() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
        server.stop();
    }

    @Test
    public void launcherShowsToolbarTabsAndNearbyStopsThenEachTabItsScreen() {
        // Robolectric creates the Application named in the manifest, so this checks that the
        // manifest names BusLondonApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BusLondonApplication);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // found.get(0) throws on an empty list, so a launcher intent that matches no activity
        // fails here with an exception rather than an assertion message.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch from the home screen would.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        HomeActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        // getToolbar must hand back the same view the layout holds under R.id.toolbar, not a
        // second toolbar.
        assertEquals(activity.getToolbar(), activity.findViewById(R.id.toolbar));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        assertEquals(5, tabs.getMenu().size());

        assertTrue(shownScreen(activity) instanceof NearbyFragment);
        RecyclerView stops = activity.findViewById(R.id.nearbyRecyclerView);
        // Nearby stops come from the server on other threads, so the adapter may not exist yet;
        // the null check avoids a NullPointerException while waiting, and the next line checks
        // what the wait reached.
        StartApp.waitFor(() -> stops.getAdapter() != null && stops.getAdapter().getItemCount() > 0);
        assertTrue(stops.getAdapter().getItemCount() > 0);
        assertEquals(activity.getString(R.string.tab_nearby), activity.getToolbar().getTitle().toString());

        // Nearby comes last, so the loop ends back on the tab the app opened with, and that tab is
        // checked to work after the others too.
        assertTabShows(activity, tabs, R.id.action_planner, RoutePlanFragment.class);
        assertTabShows(activity, tabs, R.id.action_favourite, BookmarksBaseFragment.class);
        assertTabShows(activity, tabs, R.id.action_balance, OysterWebViewFragment.class);
        assertTabShows(activity, tabs, R.id.action_more, MoreFragment.class);
        assertTabShows(activity, tabs, R.id.action_nearby, NearbyFragment.class);
    }

    @Test
    public void aNearbyLaunchWithAZoomedGeoLinkOpensNearby() {
        // A custom launch action with a geo URI that carries a zoom; the test only needs Nearby to
        // be the screen that comes up.
        Intent geo = new Intent("com.teldera.buslondon.LAUNCH_NEARBY", Uri.parse("geo:51.5,-0.13?z=17"));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, geo).setup().get();

        assertTrue(shownScreen(activity) instanceof NearbyFragment);
    }

    @Test
    public void aTabTappedAfterTheAppWasPutAwayKeepsNearbyShown() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        // After saveInstanceState the activity's state is saved, so a tab tap from here must not
        // replace the shown screen; Nearby has to stay.
        controller.pause().stop().saveInstanceState(new Bundle());
        BottomNavigationView tabs = controller.get().findViewById(R.id.bottom_navigation_bar);

        tabs.setSelectedItemId(R.id.action_planner);

        assertTrue(shownScreen(controller.get()) instanceof NearbyFragment);
    }

    @Test
    public void aColdLaunchCountsOneSessionTowardsTheRatingPrompt() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();

        // A missing key reads as 0, so a first launch that counts one session moves the counter
        // from 0 to 1.
        assertEquals(1, activity.getSharedPreferences("AppRatingPreferences", 0).getInt("ratingPromptSessionCount", 0));
    }

    @Test
    public void afterARotationTheAppStillFollowsHomesLifecycle() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();

        // recreate destroys the activity and builds a new one; pausing the new instance must still
        // set the Application's lifecycleState to "Pause".
        controller.recreate().pause();

        assertEquals("Pause", BusLondonApplication.lifecycleState);
    }

    /**
     * The same launcher intent the first test resolves, for tests that only need the app started
     * normally.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Checks the exact class, not a subclass, that the screen is resumed, and that the tab stays
     * selected after the screen changes.
     */
    private static void assertTabShows(HomeActivity activity, BottomNavigationView tabs, int tab, Class<?> screen) {
        tabs.setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = shownScreen(activity);
        assertNotNull(shown);
        assertEquals(screen, shown.getClass());
        assertTrue(shown.isResumed());
        assertEquals(tab, tabs.getSelectedItemId());
    }

    private static Fragment shownScreen(HomeActivity activity) {
        // Idling first lets a queued fragment transaction commit, so the container holds the
        // screen just asked for.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
