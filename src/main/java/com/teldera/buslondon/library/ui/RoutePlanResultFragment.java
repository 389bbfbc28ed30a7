/*
 * Lists planned journey results with their alternate routes, and lets the user open one result or
 * mark the from and to pair as a favourite journey. newInstance stores each route as its routeData
 * string and puts the other values in fields. onCreate parses those strings back into routes.
 * onCreateView builds the list adapter inside a section adapter and fills it from routes and
 * altRoute. The options menu shows the favourite state; toggleFavourite flips it and invalidates
 * the menu so the icon is redrawn.
 */
package com.teldera.buslondon.library.ui;

import app.utils.AppLog;
import app.utils.AppUtils;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.adapters.RoutePlanResultAdapter;
import com.teldera.buslondon.library.adapters.RoutePlanResultSectionAdapter;
import com.teldera.buslondon.library.managers.FavouriteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import analytics.AnalyticsTracker;
import model.AlternateRoute;
import models.FavouriteJourney;
import models.JourneyLocation;
import model.JourneyResult;

/**
 * Shows planned journey results between two locations. The routes and the two location names
 * travel in the fragment arguments, as strings. The alternates, both locations, date and time are
 * held in plain fields that newInstance sets.
 */
public class RoutePlanResultFragment extends BaseFragment implements RoutePlanResultAdapter.ResultClickListener {

    /**
     * Returned by getFragmentTag and used as the log tag for favourite changes.
     */
    public static final String TAG = "RoutePlanResultFragment";

    /**
     * Sent as the first parameter when an underground alternate is opened, ahead of the two
     * coordinates.
     */
    public final static String INTENT_ROUTE_PLAN = "uk.co.teldera.isubway.intent.action.PLAN_ROUTE";
    /**
     * Argument keys; the two name keys feed onClickedRoute.
     */
    private static final String KEY_ROUTES = "key_routes";
    private static final String KEY_FROM_NAME = "key_from_name";
    private static final String KEY_TO_NAME = "key_to_name";

    /**
     * Created in onCreateView, so loadDataFromPreviousFragment must not run before the view
     * exists.
     */
    private RoutePlanResultAdapter adapter;
    /**
     * Rebuilt in onCreate; stays null only when the fragment has no arguments.
     */
    private ArrayList<JourneyResult> routes;
    /**
     * onCreate does not restore this from the arguments, so it holds only what newInstance passed
     * to this instance.
     */
    private ArrayList<AlternateRoute> altRoute;

    /**
     * Drive the header, the favourite checks and the coordinates passed for an underground
     * alternate.
     */
    public JourneyLocation fromLocation;
    public JourneyLocation toLocation;

    /**
     * Shown in the header only when both locations, their names and both texts are non-null.
     */
    public String dateText;
    public String timeText;


    /**
     * Null routes means onCreate found no arguments, so the screen backs out instead of showing an
     * empty list.
     */
    private void loadDataFromPreviousFragment()
    {
        try
        {
            if(routes == null)
            {
                getHomeActivity().onBackPressed();
            }
            else
            {
                adapter.addOnline(routes);
                adapter.addAlternates(altRoute);
                // Runs after both adds so the merged list holds online results and alternates
                // together.
                adapter.combineResults();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();

            // Any failure while filling the adapter also leaves the screen, if it is still
            // attached to an activity.
            if(getHomeActivity() != null)
                getHomeActivity().onBackPressed();

        }
        // Runs on every path, including after going back.
        adapter.notifyDataSetChanged();

    }
    /**
     * routes must be non-null, since the for-each loop dereferences it; three routes give a list
     * of three strings that onCreate later parses.
     */
    public static RoutePlanResultFragment newInstance(JourneyLocation fromLocation, JourneyLocation toLocation, ArrayList<JourneyResult> routes, ArrayList<AlternateRoute> altRoute, String date, String time)
    {
        RoutePlanResultFragment fragment = new RoutePlanResultFragment();
        fragment.altRoute=altRoute;
        fragment.fromLocation = fromLocation;
        fragment.toLocation = toLocation;
        fragment.dateText = date;
        fragment.timeText = time;
        Bundle args = new Bundle();
        ArrayList<String> rs = new ArrayList<>();
        for(JourneyResult a : routes)
        {
            // onCreate rebuilds each route with new JourneyResult(String), so this string must
            // parse back into the same route.
            String s = a.routeData.toString();

            rs.add(s);
        }
        args.putStringArrayList(KEY_ROUTES, rs);
        // A null location stores a null name, which onClickedRoute then passes on to the detail
        // screen.
        args.putString(KEY_FROM_NAME, fromLocation != null ? fromLocation.getName() : null);
        args.putString(KEY_TO_NAME, toLocation != null ? toLocation.getName() : null);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_route_plan_result, container, false);
        RecyclerView routeList = v.findViewById(R.id.route_list);
        routeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RoutePlanResultAdapter(getActivity(), this);
        // The section adapter wraps the result adapter and is the one the list shows.
        RoutePlanResultSectionAdapter sectionAdapter = new RoutePlanResultSectionAdapter(getActivity(), adapter);
            if (fromLocation != null && fromLocation.getName() != null && toLocation != null && toLocation.getName() != null && dateText != null &&  timeText != null) {
                sectionAdapter.setBusTitleView( fromLocation.getName(), toLocation.getName(), dateText, timeText);
            }

        routeList.setAdapter(sectionAdapter);
        // Runs after the adapter is attached, so the filled data appears in the list.
        loadDataFromPreviousFragment();
            showCircularReveal(v);
        if (getHomeActivity().getSupportActionBar() != null)
        {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return v;
    }

    /**
     * Defers the reveal until the view has a layout, since the animation needs its size; the
     * listener removes itself once it has run.
     */
    private void showCircularReveal(final View view)
    {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // With no activity the listener stays registered and tries again on the next
                // layout.
                if(getActivity() != null)
                {
                    v.removeOnLayoutChangeListener(this);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // the screen size from the resources: Context.getDisplay needs API 30, and minSdk is 26
                    displayMetrics.setTo(v.getResources().getDisplayMetrics());

                    // the reveal starts at the right edge, half way down the screen
                    int cx = displayMetrics.widthPixels;
                    int cy = displayMetrics.heightPixels / 2;

                    // get the final radius for the clipping circle
                    int finalRadius = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2 + Math.max(0, displayMetrics.heightPixels - cy);

                    // For a 1080 by 1920 screen: cx is 1080, cy is 960, finalRadius is 960 + 960 =
                    // 1920, more than the about 1445 pixels to the far corners, so the circle
                    // covers the whole view.
                    Animator anim = ViewAnimationUtils.createCircularReveal(v, cx,   cy,
                            0, finalRadius);
                    // Uses the platform short animation duration.
                    anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                    anim.start();

                    // Attached after start with empty callbacks, so it changes nothing.
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Records a screen view on every resume, including returns from the back stack.
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.title_route_planner_results);
    }

    @Override
    public void onClickedRoute(JourneyResult route)
    {
        // The location names come from the arguments, so they survive recreation of the fragment.
        Bundle args = getArguments();
        RoutePlanDetailFragment fragment = RoutePlanDetailFragment.newInstance(args.getString(KEY_FROM_NAME), args.getString(KEY_TO_NAME), route);
        // Pushes the detail screen on top, so back returns to this list.
        getHomeActivity().addFragment(fragment);
    }

    /**
     * Only underground alternates do anything; other types are ignored.
     */
    @Override
    public void onClickedAlternate(AlternateRoute altRoute)
    {
        if (altRoute.type == AlternateRoute.TYPE_UNDERGROUND)
        {
            ArrayList<String> params = new ArrayList<>();
            params.add(INTENT_ROUTE_PLAN);
            params.add(fromLocation.getLatLng());
            params.add(toLocation.getLatLng());
            // Opens the link with the action and both coordinates as parameters.
            AppUtils.openLink(getActivity(), "com.teldera.tube.Market", params);
        }
    }

    /**
     * Parses each stored string back into a JourneyResult.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            try
            {
                ArrayList<String> rs = args.getStringArrayList(KEY_ROUTES);
                // Set before parsing, so a parse failure keeps the routes parsed so far. An empty
                // list is not null, so loadDataFromPreviousFragment shows it instead of going
                // back.
                routes = new ArrayList<JourneyResult>();
                if(rs != null)
                    for(String r : rs)
                    {

                        JourneyResult res = new JourneyResult(r);

                        routes.add(res);
                    }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The up arrow behaves like back; returning true marks the press as handled.
     */
    @Override
    public boolean handleHomeButton()
    {
        getHomeActivity().onBackPressed();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Cleared first so items added by other screens do not stay in the menu.
        menu.clear();
        inflater.inflate(R.menu.journey, menu);
        MenuItem favourite = menu.findItem(R.id.action_journey_favourite);
        final FavouriteManager favouriteManager = FavouriteManager.getInstance();
        Drawable drawable = null;
        // Filled icon and remove title when the pair is already saved, outline icon and add title
        // otherwise.
        if (favouriteManager.isJourneyFavourite(fromLocation, toLocation))
        {
            drawable = AppUtils.getTintedDrawable(R.drawable.ic_favourite_white);
            favourite.setTitle(getString(R.string.action_remove_fav));
        }
        else
        {
            drawable = AppUtils.getTintedDrawable(R.drawable.ic_favourite_border);
            favourite.setTitle(getString(R.string.action_add_fav));
        }
        favourite.setIcon(drawable);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The isVisible check keeps a hidden instance from reacting to the same menu item.
        if (item.getItemId() == R.id.action_journey_favourite && isVisible())
        {
            toggleFavourite();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-enables the up arrow when this screen becomes current again.
     */
    @Override
    public void resumeFromBackStack()
    {
        if (getHomeActivity().getSupportActionBar() != null)
        {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.resumeFromBackStack();
    }

    /**
     * Decides add or remove from the same isJourneyFavourite check the menu uses, so each tap
     * flips the state shown.
     */
    private void toggleFavourite()
    {
        FavouriteManager favouriteManager = FavouriteManager.getInstance();
        if (favouriteManager.isJourneyFavourite(fromLocation, toLocation))
        {
            AppLog.info(TAG, "Removed Favourite journey " + fromLocation.getName() + " to " + toLocation.getName());

            // remove the first saved journey with the same start and end points
            ArrayList<FavouriteJourney> journeys = favouriteManager.journeys;
            if (journeys != null)
            {
                Iterator<FavouriteJourney> iterator = journeys.iterator();
                while (iterator.hasNext())
                {
                    FavouriteJourney journey = iterator.next();
                    // Matches saved journeys by coordinates, ignoring case, not by name.
                    if (journey.from.getLatLng().equalsIgnoreCase(fromLocation.getLatLng())
                            && journey.to.getLatLng().equalsIgnoreCase(toLocation.getLatLng()))
                    {
                        journeys.remove(journey);
                        AppLog.info("FavouriteStopManager", "Journey removed from favourites.");
                        // Stops after the first match; going on would call next() after the list
                        // changed under the iterator, which throws.
                        break;
                    }
                }
            }
            // Saves the list whether or not a match was found.
            favouriteManager.saveJourneys(journeys);
            Toast.makeText(BusLondonApplication.getAppContext(), R.string.remove_favourite_journey_item, Toast.LENGTH_SHORT).show();

            HashMap<String, String> params = new HashMap<>();
            params.put("Start", fromLocation.getName());
            params.put("End", toLocation.getName());
            AnalyticsTracker.logEvent("Remove_Favourite_Journey", params);
        }
        else
        {
            AppLog.info(TAG, "Added Favourite journey " + fromLocation.getName() + " to " + toLocation.getName());
            FavouriteJourney journey = new FavouriteJourney(fromLocation, toLocation, "");
            FavouriteManager.getInstance().addJourney(journey, false);

            HashMap<String, String> params = new HashMap<>();
            params.put("Start", fromLocation.getName());
            params.put("End", toLocation.getName());
            AnalyticsTracker.logEvent("Add_Favourite_Journey", params);
        }
        // Makes the activity rebuild the menu through onCreateOptionsMenu, so the icon and title
        // follow the new state.
        getHomeActivity().invalidateOptionsMenu();
    }

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    /**
     * Reported by onResume as the screen name.
     */
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "JP - Results";

}
