/*
 * Opens the home activity and walks the screens behind its tabs as a user would: nearby stops to
 * departures, timetables and route maps, bookmarks and the home stop, the route planner, stop and
 * route search, fares, and the subscription and ad links. Data comes from the local test server,
 * so tests wait with run() for adapters or text to fill before asserting. Several tests set
 * statics such as billing, ad flags, the search manager and the server clock to act as a fresh
 * process, and reset those that later tests depend on.
 */
package com.teldera.buslondon.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvovio.advertising.AdSettings;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.AdvertManager;
import com.teldera.buslondon.library.managers.FavouriteManager;
import com.teldera.buslondon.library.managers.HomeStopStorage;
import com.teldera.buslondon.library.managers.SearchManager;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;
import com.teldera.buslondon.library.ui.BusRouteFragment;
import com.teldera.buslondon.library.ui.DeparturesFragment;
import com.teldera.buslondon.library.ui.FaresFragment;
import com.teldera.buslondon.library.ui.FavouritesFragment;
import com.teldera.buslondon.library.ui.RoutePlanFragment;
import com.teldera.buslondon.library.ui.TimetableFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;

import ads.interstitial.AdConfig;
import ads.interstitial.InterstitialController;
import app.billing.BillingManager;


/**
 * The screens behind the tabs, reached as a user reaches them, answered by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppScreensTestBase {

    @Test
    public void tappingANearbyStopShowsItsLiveDepartures() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        RecyclerView stops = activity.findViewById(R.id.nearbyRecyclerView);
        // Child views exist only once the list has laid out rows from the server's answer. The
        // first row's name is kept to compare with the departures header.
        run(() -> stops.getChildCount() > 0);
        TextView firstName = stops.getChildAt(0).findViewById(R.id.stop_name_view);
        String stopName = firstName.getText().toString();

        // Tapping the row replaces the shown fragment with that stop's departures.
        stops.getChildAt(0).performClick();
        assertTrue(shown(activity) instanceof DeparturesFragment);
        RecyclerView departures = shown(activity).getView().findViewById(R.id.departure_list);
        // The adapter may be missing or empty until data arrives, so the wait covers both cases.
        run(() -> departures.getAdapter() != null && departures.getAdapter().getItemCount() > 0);

        assertTrue(departures.getAdapter().getItemCount() > 0);
        TextView header = shown(activity).getView().findViewById(R.id.departures_header_stop_name);
        assertEquals(stopName, header.getText().toString());
    }

    @Test
    public void departuresKeepCountingDownWhenTheUserComesBackToTheApp() {
        // Built directly to keep the controller that drives the lifecycle calls below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        departuresOfFirstNearbyStop(home.get());
        home.pause().stop().restart().resume(); // the user went to another app and came back

        TextView countdown = shown(home.get()).getView().findViewById(R.id.departures_header_refresh_text);
        // Ten seconds of looper time pass, during which a running countdown must tick down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The text must be a plain integer, or parseInt fails the test. It is printed when it is
        // still above 21 after the 10 s.
        assertTrue(countdown.getText().toString(), Integer.parseInt(countdown.getText().toString()) <= 21);
    }

    @Test
    public void aDeparturesTimetableButtonShowsTheRoutesTimetableAtThatStop() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        RecyclerView departures = departuresOfFirstNearbyStop(activity);

        // Each departure row has its own timetable and map buttons, and the first row's are used.
        departures.getChildAt(0).findViewById(R.id.departure_timetable_button).performClick();
        assertTrue(shown(activity) instanceof TimetableFragment);
        RecyclerView days = shown(activity).getView().findViewById(R.id.timetable_recycler_view);
        run(() -> days.getAdapter() != null && days.getAdapter().getItemCount() > 0);
        assertTrue(days.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aDeparturesMapButtonShowsTheRoutesStops() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        RecyclerView departures = departuresOfFirstNearbyStop(activity);

        departures.getChildAt(0).findViewById(R.id.departure_show_map_button).performClick();
        assertTrue(shown(activity) instanceof BusRouteFragment);
        RecyclerView route = shown(activity).getView().findViewById(R.id.route_stop_list);
        // At least two rows are required, so the list shows a route rather than a single stop.
        run(() -> route.getAdapter() != null && route.getAdapter().getItemCount() > 1);
        assertTrue(route.getAdapter().getItemCount() > 1);
    }

    @Test
    public void aBookmarkedStopIsListedUnderBookmarks() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        RecyclerView stops = activity.findViewById(R.id.nearbyRecyclerView);
        run(() -> stops.getChildCount() > 0);
        stops.getChildAt(0).performClick();
        DeparturesFragment departures = (DeparturesFragment) shown(activity);
        // Waits for the header name, which shows the stop has loaded before the bookmark action is
        // used.
        run(() -> ((TextView) departures.getView().findViewById(R.id.departures_header_stop_name)).length() > 0);
        // The toolbar menu is rebuilt and the looper idled, so the departures screen's items exist
        // before performIdentifierAction looks one up.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();

        // performIdentifierAction returns false when no item with that id exists or the action is
        // not handled.
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(R.id.action_favourite, 0));
        assertEquals(1, FavouriteManager.getInstance().stops.size());

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_favourite);
        shadowOf(Looper.getMainLooper()).idle();
        // The bookmarks tab hosts its pages as child fragments, and the list page is found by its
        // TAG.
        Fragment page = shown(activity).getChildFragmentManager().findFragmentByTag(FavouritesFragment.TAG);
        assertNotNull(page);
        RecyclerView list = page.getView().findViewById(R.id.favourites_recycler_view);
        // a "Stops" header, the stop, and the list's trailing row
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes resources as a device does
    public void aRoutePlanLinkFillsThePlannerAndFindsJourneysWithTheirPrices() {
        // The deep link must open the planner with its fields filled, the from field reading the
        // link's start.
        HomeActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(VICTORIA_TO_THE_BRITISH_MUSEUM)));
        assertTrue(shown(activity) instanceof RoutePlanFragment);
        assertEquals("Victoria", ((TextView) shown(activity).getView().findViewById(R.id.fromLocation)).getText().toString());

        RecyclerView journeys = findJourneysOnAWeekdayMorning(activity).getView().findViewById(R.id.route_list);
        TextView price = journeys.getChildAt(1).findViewById(R.id.route_plan_item_price);
        // The price must be a pound sign, whole pounds, a point and exactly two pence digits, as
        // in £3.40. The text is printed on failure.
        assertTrue(price.getText().toString(), price.getText().toString().matches("\u00A3\\d+\\.\\d\\d"));
    }

    @Test
    public void theCurrentLocationAtTwoPlacesCanStartAndEndAJourney() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_planner);
        // The planner's view is read once, and both fields are looked up in it.
        View planner = shown(activity).getView();
        chooseCurrentLocation(activity, planner.findViewById(R.id.fromLocation), 51.5099, -0.1343); // at Piccadilly Circus
        chooseCurrentLocation(activity, planner.findViewById(R.id.toLocation), 51.5080, -0.1281); // later, at Trafalgar Square

        // Only the destination is checked. After the second pick at another point, it must still
        // show the current-location label.
        assertEquals(activity.getString(R.string.search_current_location), ((TextView) planner.findViewById(R.id.toLocation)).getText().toString());
    }

    /** Taps the planner's field and picks the search screen's current-location row, the device being at the point. */
    private static void chooseCurrentLocation(HomeActivity activity, View field, double latitude, double longitude) {
        // Tapping the field starts the search activity for a result, which Robolectric only
        // records.
        field.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The reply mimics the current-location row, carrying its label and the given point, and
        // is delivered against the recorded request.
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra("type", 4)
                .putExtra("name", activity.getString(R.string.search_current_location)).putExtra("lat", latitude).putExtra("lon", longitude));
        // Idling lets the planner handle the result before the next field is tapped or checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchingByNameListsStopsAndReturnsTheChosenOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // searchRow waits for the row naming the stop. Tapping the row sets the search activity's
        // result.
        searchRow(search, "Piccadilly", "Piccadilly Circus").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(search).getResultIntent();
        // getIntExtra's default of 0 makes a missing type fail. A chosen stop comes back as type 1
        // with its atco code.
        assertEquals(1, result.getIntExtra("type", 0));
        assertTrue(result.getStringExtra("atco").startsWith("4900"));
    }

    @Test
    public void searchRecentsKeepOnlyTheLastThreeStopsChosen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // Four stops are chosen, each in a new SearchActivity, so the oldest must drop out of a
        // list that keeps three.
        for (String stop : new String[] {"Hyde Park Corner", "Green Park", "Piccadilly Circus", "Aldwych"}) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
            searchRow(search, stop, stop).performClick();
            // Idling lets each choice be saved before the next activity is built.
            shadowOf(Looper.getMainLooper()).idle();
        }

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView recents = search.findViewById(R.id.search_results_list);
        // The new activity's list is read with the search box empty. The newest stop is waited
        // for, the second stop chosen must remain, and the first must be gone.
        run(() -> findRow(recents, "Aldwych") != null);
        assertNotNull(findRow(recents, "Green Park"));
        assertNull(findRow(recents, "Hyde Park Corner"));
    }

    @Test
    public void aSearchInAnAppStartedOfflineKeepsTheEarlierSearchTerms() {
        // Seeds the saved search history with one term before the app starts. Mode 0 is
        // MODE_PRIVATE.
        android.content.SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SearchManager", 0);
        saved.edit().putString("LocationList", "[\"Aldwych\"]").commit();
        // A null active network makes the app see itself as offline.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchManager.instance = null; // the app starts offline

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.toolbar_edittext)).setText("Green Park");
        // Typing a term is enough for it to be recorded, and the wait ends once the saved JSON
        // contains it.
        run(() -> saved.getString("LocationList", "").contains("Green Park"));

        // The new term goes in front and the earlier one stays, so starting offline did not
        // replace the history with an empty list.
        assertEquals("[\"Green Park\",\"Aldwych\"]", saved.getString("LocationList", null));
    }

    @Test
    public void aRouteChosenInSearchOpensItsStopsOnTheRouteScreen() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        // The menu is rebuilt and idled so that the search item exists before it is triggered.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(R.id.action_search, 0));
        // The search activity is built from the intent the home screen recorded, and its result is
        // handed back by receiveResult below.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
        // Labels are matched by contains, so the first row whose text includes the phrase is
        // taken.
        searchRow(search, "Victoria", "19 towards").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // receiveResult delivers the search's result intent to the home activity under the
        // original request, as returning from the search screen would.
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(shown(activity) instanceof BusRouteFragment);
        RecyclerView route = shown(activity).getView().findViewById(R.id.route_stop_list);
        run(() -> route.getAdapter() != null && route.getAdapter().getItemCount() > 1);
        assertTrue(route.getAdapter().getItemCount() > 1);
    }

    /** Types the term into the search box and waits for the result row that shows the text. */
    private static android.view.View searchRow(SearchActivity search, String term, String text) {
        ((TextView) search.findViewById(R.id.toolbar_edittext)).setText(term);
        RecyclerView results = search.findViewById(R.id.search_results_list);
        // Rows appear after the search answers. If the wait runs out, assertNotNull fails below.
        run(() -> findRow(results, text) != null);
        android.view.View row = findRow(results, text);
        assertNotNull(row);
        return row;
    }

    private static android.view.View findRow(RecyclerView list, String text) {
        // Only children currently laid out are searched, so a matching row scrolled off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.search_text);
            // Matching uses contains, not equals, so labels with extra text still match, and the
            // first matching child wins.
            if (label != null && label.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Null means no matching row is visible yet, which keeps the callers' waits polling.
        return null;
    }

    @Test
    public void aStopMadeTheHomeStopShowsItsDeparturesUnderBookmarks() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        departuresOfFirstNearbyStop(activity);
        String stopName = ((TextView) shown(activity).getView().findViewById(R.id.departures_header_stop_name)).getText().toString();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's home-stop action saves the stop whose header name was kept above.
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(R.id.action_homestop, 0));

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_favourite);
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout pages = shown(activity).getView().findViewById(R.id.bookmarks_tabs);
        // The second tab holds the home stop page. Its fragment is looked up in the child
        // container after idling.
        pages.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View homeStop = shown(activity).getChildFragmentManager().findFragmentById(R.id.bookmarks_container).getView();
        RecyclerView departures = homeStop.findViewById(R.id.home_departure_list);
        run(() -> departures.getAdapter() != null && departures.getAdapter().getItemCount() > 0);

        assertEquals(stopName, ((TextView) homeStop.findViewById(R.id.home_stop_name)).getText().toString());
        assertTrue(departures.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aHomeStopsNoticeGoesOnceTheServerNoLongerSendsIt() {
        // Oxford Circus has roadworks until 10:00
        server.setClock(Clock.fixed(Instant.parse("2025-03-12T09:30:00Z"), ZoneOffset.UTC));
        // The home stop is stored before the activity opens, so the home stop page loads it from
        // the start.
        HomeStopStorage.setHomeStop("490099013A");
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_favourite);
        shadowOf(Looper.getMainLooper()).idle();
        ((com.google.android.material.tabs.TabLayout) shown(activity).getView().findViewById(R.id.bookmarks_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View homeStop = shown(activity).getChildFragmentManager().findFragmentById(R.id.bookmarks_container).getView();
        View notice = homeStop.findViewById(R.id.home_issue_card);
        // The notice appears once the server's answer, given at the fixed clock, has been applied.
        run(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notice.getVisibility());

        server.setClock(Clock.fixed(Instant.parse("2025-03-12T10:30:00Z"), ZoneOffset.UTC)); // the roadworks are over
        // Tapping the refresh text fetches again, and the card must hide once the answer no longer
        // carries the notice.
        homeStop.findViewById(R.id.home_header_refresh_text).performClick();
        run(() -> notice.getVisibility() == View.GONE);
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void theFaresRowOfMoreShowsTheServersBusFares() {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        tabs.setSelectedItemId(R.id.action_more);
        // Idled so that the More fragment is in place before its row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shown(activity).getView().findViewById(R.id.more_row_fares).performClick();
        assertTrue(shown(activity) instanceof FaresFragment);

        android.view.View fares = shown(activity).getView();
        TextView payAsYouGo = fares.findViewById(R.id.fares_row_1).findViewById(R.id.right_label);
        // Only the first row is waited for, and the second row is then checked at once.
        run(() -> "\u00A31.75".equals(payAsYouGo.getText().toString()));
        assertEquals("\u00A31.75", payAsYouGo.getText().toString());
        TextView dailyCap = fares.findViewById(R.id.fares_row_2).findViewById(R.id.right_label);
        assertEquals("\u00A35.25", dailyCap.getText().toString());
    }

    @Test
    public void anUnlockLinkOnAColdStartOffersTheSubscription() {
        // A cold start with the unlock link must land on the More tab and add the subscription
        // fragment.
        HomeActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("buslondon://unlock")));
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation_bar);
        assertEquals(R.id.action_more, tabs.getSelectedItemId());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionBaseFragment.TAG));
    }

    @Test
    public void aPaidPurchaseClosesTheUpsellAndRemovesTheAds() throws Exception {
        BillingManager.instance = null; // a new process
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        // Robolectric shows a window (and plays its animations) only when asked, frames moving with its clock
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // With the choreographer paused, animation frames advance only as the looper's clock is
        // idled.
        ShadowChoreographer.setPaused(true);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("buslondon://unlock")));
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        // Play's answer to the flow: a purchase signed for a key only this test gives the app
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingManager.init(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // A purchaseState of 0 with acknowledged true describes a completed purchase that needs no
        // further acknowledgement.
        String json = "{\"productId\":\"v2_annual\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0,\"acknowledged\":true}";
        // SHA1withRSA signs the UTF-8 bytes of this exact JSON string, so any change to the string
        // after signing breaks the check.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        // Set before the tap, so the purchase flow has this signed purchase to return.
        BillingClient.testPurchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        SubscriptionBaseFragment upsell = (SubscriptionBaseFragment) activity.getSupportFragmentManager().findFragmentByTag(SubscriptionBaseFragment.TAG);
        TextView annual = upsell.getView().findViewById(R.id.button_center).findViewById(R.id.tier_title_text);
        // Waits until the annual tier's title is filled and the billing state reads 3 before
        // tapping upgrade.
        run(() -> annual.length() > 0 && BillingManager.getInstance().state == 3);

        upsell.getView().findViewById(R.id.sub_upgrade_button).performClick();
        // The upsell must be removed once the purchase is accepted.
        run(() -> !upsell.isAdded());

        assertFalse(upsell.isAdded());
        // The ad container must be hidden once ads are removed.
        assertEquals(View.GONE, activity.findViewById(R.id.adHolder).getVisibility());
        // the purchase ends with this test's process
        BillingManager.instance = null;
        // The ads-removed flags are static as well, and are reset so later tests show ads again.
        AdvertManager.adsRemoved = false;
        AdSettings.getInstance().adsRemoved = false;
    }

    @Test
    public void aForcedAdLinkOnAColdStartShowsAnInterstitial() {
        AdConfig.interstitialId = null; // a new process: remote config and the ads SDK not yet ready
        // With the loaded flag cleared, config must load again before the forced link can show an
        // ad.
        AdvertManager.configLoaded = false;
        HomeActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("buslondon://mxintent/ad")));
        // Polls because the interstitial is shown asynchronously after the cold start, not within
        // open().
        run(() -> InterstitialController.hasJustShownInterstitial(activity));

        assertTrue(InterstitialController.hasJustShownInterstitial(activity));
    }
}
