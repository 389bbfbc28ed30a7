/*
 * Tests on the shared base drive screens a user reaches past the tabs: a journey's detail and its
 * map, bookmarking journeys and stops, editing and renaming a bookmark, a followed bus's
 * countdown, About, a notification page and the rating prompt. Each opens HomeActivity from a
 * planner link or a plain main intent, clicks views and dialogs, then idles the main looper or
 * waits with run for answers from the local server. The helpers build on one another: bookmarks
 * opens the favourites tab's list, bookmarksWithAStop saves a stop and waits for its refresh,
 * editScreenOfABookmarkedStop opens that stop's edit screen, and followFirstDepartureOnTheMap goes
 * from nearby departures to the route map.
 */
package com.teldera.buslondon.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.FavouriteManager;
import com.teldera.buslondon.library.ui.AboutFragment;
import com.teldera.buslondon.library.ui.FavouritesEditFragment;
import com.teldera.buslondon.library.ui.FavouritesFragment;
import com.teldera.buslondon.library.ui.NotificationUrlFragment;
import com.teldera.buslondon.library.ui.RoutePlanDetailFragment;
import com.teldera.buslondon.library.ui.RoutePlanResultFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.model.LocationChoice;
import model.JourneyResult;
import models.FavouriteJourney;
import models.FavouriteStop;

/**
 * More screens as a user reaches them: a planned journey's detail and bookmark, editing a
 * bookmark, About, a notification's page and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest extends AppScreensTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes resources as a device does
    public void tappingAJourneyByBusShowsItsLegsAndDrawsThemOnTheMap() {
        // The planner link fills in both ends, so only the date and time still have to be picked.
        HomeActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(VICTORIA_TO_THE_BRITISH_MUSEUM)));
        RecyclerView journeys = findJourneysOnAWeekdayMorning(activity).getView().findViewById(R.id.route_list);
        // Child 0 of the results list is its title row, so child 1 is the first journey.
        journeys.getChildAt(1).performClick();

        assertTrue(shown(activity) instanceof RoutePlanDetailFragment);
        View detail = shown(activity).getView();
        String summary = ((TextView) detail.findViewById(R.id.journey_detail_summary)).getText().toString();
        assertTrue(summary, summary.contains("Victoria") && summary.contains("British Museum"));
        RecyclerView legs = detail.findViewById(R.id.journeyRouteList);
        assertTrue(legs.getAdapter().getItemCount() > 1);
        // getMapAsync hands over the map through a callback on the main looper; without the idle
        // below, map.get() would still be null.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) detail.findViewById(R.id.mapView)).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty polyline list would mean the legs were listed but nothing was drawn.
        assertFalse(map.get().getPolylines().isEmpty());
    }

    /** A planned journey as the planner answers it, whose walk to the first stop comes without a path. */
    private static final String A_WALK_WITHOUT_A_PATH_THEN_A_BUS = "{duration:900000,leg_list:["
            + "{mode:'WALK',duration:120000,start:{name:'Start',geo_lat:51.4960,geo_long:-0.1450,time:'2025-03-13T09:00:00+0000'},"
            + "end:{name:'Victoria Station',indicator:'C',geo_lat:51.49532,geo_long:-0.14418,time:'2025-03-13T09:02:00+0000'}},"
            + "{mode:'BUS',service_code:'38',headsign:'Hyde Park Corner',duration:780000,"
            + "start:{name:'Victoria Station',indicator:'C',geo_lat:51.49532,geo_long:-0.14418,time:'2025-03-13T09:02:00+0000'},"
            + "end:{name:'Hyde Park Corner',indicator:'E',geo_lat:51.50282,geo_long:-0.15278,time:'2025-03-13T09:15:00+0000'},"
            + "intermediate_stops:[{name:'Hyde Park Corner',geo_lat:51.50282,geo_long:-0.15278}],geometry:{coords:'wthyHbd[{m@vt@'}}]}";

    @Test
    public void aJourneyWhoseWalkHasNoPathStillDrawsItsBusOnTheMap() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        // The walk leg carries no geometry while the bus leg does, so drawing has to cope with a
        // leg that has no path.
        activity.addFragment(RoutePlanDetailFragment.newInstance("Start", "Hyde Park Corner", new JourneyResult(A_WALK_WITHOUT_A_PATH_THEN_A_BUS)));
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) shown(activity).getView().findViewById(R.id.mapView)).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();

        // Any visible polyline is enough: it can only come from the bus leg, since the walk has no
        // path to draw.
        assertTrue(map.get().getPolylines().stream().anyMatch(Polyline::isVisible));
    }

    @Test
    public void aJourneyWithoutLegsIsListedAndTheOthersShowTheirLegs() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        // The first journey has no legs and zero duration; the second is the walk then bus journey
        // from above.
        ArrayList<JourneyResult> journeys = new ArrayList<>(Arrays.asList(
                new JourneyResult("{duration:0,leg_list:[]}"), new JourneyResult(A_WALK_WITHOUT_A_PATH_THEN_A_BUS)));
        // The date and time are passed as the labels the results screen shows; no request is made
        // for them.
        activity.addFragment(RoutePlanResultFragment.newInstance(new LocationChoice("Start", 51.4960, -0.1450),
                new LocationChoice("Hyde Park Corner", 51.50282, -0.15278), journeys, new ArrayList<>(), "Thu 13 Mar", "09:00"));
        RecyclerView list = shown(activity).getView().findViewById(R.id.route_list);

        // the title row, then the journeys
        android.view.ViewGroup legs = list.getChildAt(2).findViewById(R.id.route_plan_lines);
        // Child 2 is the second journey, after the title row and the legless one; its legs still
        // show, so the empty journey before it did not break the list.
        assertTrue(legs.getChildCount() > 1);
    }

    @Test
    public void twoSavedJourneysFromOnePlaceAreBothListedUnderBookmarks() {
        // FavouriteManager.instance is cleared only before the test, so the journeys saved from
        // both launches land in the same manager and the last activity's Bookmarks lists both.
        HomeActivity activity = null;
        for (String to : new String[]{"&desttitle=Trafalgar%20Square&destlat=51.5080&destlng=-0.1281",
                "&desttitle=British%20Museum&destlat=51.5194&destlng=-0.127"}) {
            activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "buslondon://routeplan?origintitle=Piccadilly%20Circus&originlat=51.5099&originlng=-0.1343" + to)));
            findJourneysOnAWeekdayMorning(activity);
            // Invalidating the menu and idling rebuilds the toolbar menu for the results screen;
            // performIdentifierAction returns true only when the bookmark action is there and
            // handles the tap.
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getToolbar().getMenu().performIdentifierAction(R.id.action_journey_favourite, 0));
        }

        RecyclerView list = bookmarks(activity);
        // a "Journeys" header, both journeys, and the list's trailing row
        assertEquals(4, list.getAdapter().getItemCount());
        // The header is child 0, so children 1 and 2 hold the journeys in the order they were
        // saved.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.favourite_to)).getText().toString().contains("Trafalgar Square"));
        assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.favourite_to)).getText().toString().contains("British Museum"));
    }

    @Test
    public void aJourneySavedFromAStopFindsJourneysAfterARestart() throws Exception {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        // the bookmark as the app reads it back from its preferences when it starts again
        FavouriteManager.getInstance().addJourney(new FavouriteJourney(new JSONObject(
                "{from:{friendlyName:'Victoria Station',type:1,latlng:'51.49532,-0.14418',busstopid:'490099001A'},"
                        + "to:{friendlyName:'British Museum',type:3,latlng:'51.5194,-0.127'}}")), true);
        // Child 1 is the journey under the header; tapping it opens its edit screen, whose go row
        // plans the saved journey again.
        bookmarks(activity).getChildAt(1).performClick();
        shown(activity).getView().findViewById(R.id.edit_favs_go_layout).performClick();

        // The planner reached through the bookmark is filled in from it; more than one result row
        // means journeys came back beyond the title row.
        RecyclerView journeys = findJourneysOnAWeekdayMorning(activity).getView().findViewById(R.id.route_list);
        assertTrue(journeys.getAdapter().getItemCount() > 1);
    }

    /**
     * The favourites tab holds its list inside a child fragment found by FavouritesFragment.TAG,
     * so the list is looked up through the tab's child fragment manager.
     */
    private static RecyclerView bookmarks(HomeActivity activity) {
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_favourite);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = shown(activity).getChildFragmentManager().findFragmentByTag(FavouritesFragment.TAG);
        return page.getView().findViewById(R.id.favourites_recycler_view);
    }

    /** Bookmarks a stop, opens Bookmarks and waits for the server's fresh details of the stop. */
    private static RecyclerView bookmarksWithAStop(HomeActivity activity) {
        FavouriteManager.getInstance().addStop(new FavouriteStop("490099001A", "Victoria Station", "C", ""), true);
        // The current list is kept so the wait below can tell, by reference, when the manager has
        // replaced it with the server's refreshed details; a list only edited in place would not
        // end the wait.
        java.util.List<FavouriteStop> saved = FavouriteManager.getInstance().stops;
        RecyclerView list = bookmarks(activity);
        // run gives up after 100 rounds, each idling the looper 100 ms and sleeping 30 ms, so at
        // most about 10 s of app time and 3 s of real time pass before the test goes on.
        run(() -> FavouriteManager.getInstance().stops != saved);
        return list;
    }

    private static View editScreenOfABookmarkedStop(HomeActivity activity) {
        // Child 1 is the saved stop under the header row.
        bookmarksWithAStop(activity).getChildAt(1).performClick();
        assertTrue(shown(activity) instanceof FavouritesEditFragment);
        return shown(activity).getView();
    }

    @Test
    public void backAfterCancellingABookmarksEditScreenLeavesBookmarks() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        editScreenOfABookmarkedStop(activity).findViewById(R.id.edit_favs_cancel_layout).performClick();
        assertFalse(shown(activity) instanceof FavouritesEditFragment);

        // Back from Bookmarks must leave that tab, and Nearby is the tab it is expected to land
        // on.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.action_nearby, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_bar)).getSelectedItemId());
    }

    @Test
    public void aBookmarkRenamedInItsEditScreenShowsTheNewName() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        editScreenOfABookmarkedStop(activity);

        shown(activity).getView().findViewById(R.id.edit_favs_change_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the keyboard comes up, the user types
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's field is found by searching its view tree, since the dialog holds no
        // id the test knows.
        editText(dialog.getWindow().getDecorView()).setText("Work");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = bookmarks(activity);
        String name = ((TextView) list.getChildAt(1).findViewById(R.id.favourite_from)).getText().toString();
        assertTrue(name, name.contains("Work"));
    }

    @Test
    public void aStopAddedThroughTheBookmarksSearchStaysAfterTheServersRefresh() {
        // The controller is kept so the test can pause, stop, restart and resume the activity
        // around the search screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        RecyclerView list = bookmarksWithAStop(home.get());
        shown(home.get()).getView().findViewById(R.id.favourite_search_button).performClick();
        // The search button starts an activity for a result; its intent is kept so a result can be
        // handed back for that same request.
        Intent asked = shadowOf(home.get()).getNextStartedActivityForResult().intent;

        home.pause().stop().restart(); // the search screen covered the app; the user chose Holborn
        // The result carries the chosen stop as the search screen would send it, with the name
        // "Holborn Stn".
        shadowOf(home.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("type", 1)
                .putExtra("atco", "490099015A").putExtra("name", "Holborn Stn").putExtra("indicator", "R"));
        home.resume();
        java.util.List<FavouriteStop> added = FavouriteManager.getInstance().stops;
        // The stop is refreshed from the server after it is added; the wait ends when the
        // manager's stops list is replaced.
        run(() -> FavouriteManager.getInstance().stops != added);

        // a "Stops" header, both stops with the server's names, and the list's trailing row
        assertEquals(4, list.getAdapter().getItemCount());
        // Child 2 is the added stop after the saved one; "Holborn" rather than "Holborn Stn" shows
        // the server's name replaced the one in the result.
        assertEquals("Holborn", ((TextView) list.getChildAt(2).findViewById(R.id.favourite_from)).getText().toString());
    }

    /**
     * Searches depth first in child order and returns the first EditText met; null when the tree
     * holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBusFollowedOnTheMapCountsDownAndRefreshes() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        RecyclerView route = followFirstDepartureOnTheMap(activity);

        TextView countdown = shown(activity).getView().findViewById(R.id.bus_stop_refresh_text);
        // With a countdown that starts no higher than 31, 10 s later it must read 31 − 10 = 21 or
        // less; Integer.parseInt throws if the text is not a number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(countdown.getText().toString(), Integer.parseInt(countdown.getText().toString()) <= 21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22)); // past 31 s: refreshed, counting again
        // The refresh fetches the route again, so the stop list is waited for before it is read.
        run(() -> route.getAdapter().getItemCount() > 1);
        // 10 s + 22 s = 32 s passes the 31 s countdown, so a restarted counter must again read
        // above 21.
        assertTrue(countdown.getText().toString(), Integer.parseInt(countdown.getText().toString()) > 21);
        assertTrue(route.getAdapter().getItemCount() > 1);
    }

    /** Follows the first nearby stop's first departure on the route screen and waits for its stops. */
    private static RecyclerView followFirstDepartureOnTheMap(HomeActivity activity) {
        RecyclerView departures = departuresOfFirstNearbyStop(activity);
        departures.getChildAt(0).findViewById(R.id.departure_show_map_button).performClick();
        // The route screen fills its stop list from the server, so more than one row is waited for
        // before the list is handed back.
        RecyclerView route = shown(activity).getView().findViewById(R.id.route_stop_list);
        run(() -> route.getAdapter().getItemCount() > 1);
        return route;
    }

    @Test
    public void aFollowedBusesMapKeepsOneMarkerPerStopAsItRefreshes() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        followFirstDepartureOnTheMap(activity);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) shown(activity).getView().findViewById(R.id.bus_stop_mapView)).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        // The markers before the refresh; their count is compared after the bus is drawn again.
        java.util.List<Marker> before = map.get().getMarkers();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the countdown ends: the bus is fetched again
        run(() -> map.get().getMarkers().get(map.get().getMarkers().size() - 1) != before.get(before.size() - 1)); // drawn again
        // A refresh that added markers on top of the old ones would raise the count, so an equal
        // count shows the old ones were replaced.
        assertEquals(before.size(), map.get().getMarkers().size());
    }

    @Test
    public void aFollowedBusKeepsCountingDownWhenTheUserComesBackToTheApp() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        followFirstDepartureOnTheMap(home.get());
        home.pause().stop().restart().resume(); // the user went to another app and came back

        TextView countdown = shown(home.get()).getView().findViewById(R.id.bus_stop_refresh_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The countdown must have kept running after the return: 10 s later it reads 21 or less,
        // as before the app was put away.
        assertTrue(countdown.getText().toString(), Integer.parseInt(countdown.getText().toString()) <= 21);
    }

    @Test
    public void theAboutRowOfMoreShowsTheAppsVersion() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idle();
        shown(activity).getView().findViewById(R.id.more_row_about).performClick();

        assertTrue(shown(activity) instanceof AboutFragment);
        TextView version = shown(activity).getView().findViewById(R.id.about_version);
        // The version text is the name and code the app is built with, in the form name, space,
        // code in brackets.
        assertEquals("2.8.0 (408)", version.getText().toString());
    }

    @Test
    public void aUrlNotificationOpensItsPageUnderItsTitle() {
        // The page is served by the local server on the port it was given, so the web view has
        // something to load.
        String page = "http://localhost:" + server.port() + "/news/strike.html";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("buslondon://URL"));
        intent.putExtra("mxd_doc_url", page);
        intent.putExtra("mxd_title", "Strike on Friday");
        HomeActivity activity = open(intent);

        assertTrue(shown(activity) instanceof NotificationUrlFragment);
        WebView web = shown(activity).getView().findViewById(R.id.webview_notification_url);
        // The web view must load exactly the page from the extra, under the title from the other
        // extra.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("Strike on Friday", activity.getTitle().toString());
    }

    @Test
    public void theFifthSessionAnHourAfterInstallAsksForARating() {
        Context app = RuntimeEnvironment.getApplication();
        // Five sessions and a first session two hours back, 2 × 60 × 60 × 1000 = 7,200,000 ms, put
        // both counts past the point where the prompt is due; commit writes them before the app
        // starts and reads them.
        app.getSharedPreferences("AppRatingPreferences", 0).edit()
                .putInt("ratingPromptSessionCount", 5)
                .putLong("ratingPromptSessionDate", System.currentTimeMillis() - 2 * 60 * 60 * 1000L)
                .commit();
        open(new Intent(Intent.ACTION_MAIN));

        // The app may start other activities on launch, so started intents are drained until the
        // rating screen's turns up; null means none was started.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (prompt != null && !RateAppActivity.class.getName().equals(prompt.getComponent().getClassName())) {
            prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(prompt);
        assertEquals("HomeActivity", prompt.getStringExtra("eventLocation"));
        // The rating screen is built from the prompt's own intent, so it gets the same extras the
        // app sent.
        RateAppActivity rate = Robolectric.buildActivity(RateAppActivity.class, prompt).setup().get();
        TextView text = rate.findViewById(R.id.rate_app_textview);
        assertTrue(text.getText().toString(), text.getText().toString().contains(rate.getString(R.string.app_name_full)));
    }
}
