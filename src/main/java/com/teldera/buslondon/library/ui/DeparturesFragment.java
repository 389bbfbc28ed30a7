/*
 * Shows live departures for one bus stop, grouped by service, and refreshes them on a countdown of
 * about 30 seconds. The stop comes from the shared static stop or, failing that, from the ATCO
 * code in the arguments. When the towards argument is absent, onAttach looks the stop up and fills
 * the header once the answer arrives. onCreateView finds the views, builds the departures callback
 * and starts the countdown; each tap on the timer, each countdown finish and each onResume calls
 * getDepartures, whose callback fills the adapter and the issues card. The options menu toggles
 * favourite and home stop, then invalidates itself so the titles are rebuilt.
 */
package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.SwipeDismissTouchListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.adapters.DepartureHomeStopAdapter;
import com.teldera.buslondon.library.managers.FavouriteManager;
import com.teldera.buslondon.library.managers.HomeStopStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.AnalyticsTracker;
import app.model.BusStop;
import models.DepartureBus;
import models.FavouriteStop;

public class DeparturesFragment extends BaseFragment implements DepartureHomeStopAdapter.DepartureClickListener {

    /**
     * Bundle key for the ATCO code; both factory methods set it, and the menu and the fallback
     * departures URL read it.
     */
    private static final String ARG_ATCO_NUMBER = "atco_number";
    /**
     * Only newInstance(BusStop) stores this key; onAttach treats a null value as the cue to search
     * for the stop details.
     */
    private static final String ARG_BUS_STOP_TOWARDS = "bus_towards";
    private static final String TAG = "DeparturesFragment";

    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Departures";

    /**
     * Text of the last message in the latest departures response, or null when there was none;
     * refreshIssues shows it.
     */
    private String issues;

    /**
     * This field is static, so every instance shares it. newInstance(BusStop) and the stop search
     * response set it. newInstance(String) clears it until the stop search response arrives.
     */
    private static BusStop stop;
    private ImageView headerRefreshImage;
    private TextView headerRefreshText;
    private TextView headerStationName;
    private TextView headerStationSubtitle;

    private ImageView headerStationImage;

    /**
     * Created in setHeaderRefreshItems from onCreateView; the lifecycle methods below cancel and
     * start this same instance.
     */
    private CountDownTimer countDownTimer;

    /**
     * Once the card is swiped away it stays hidden for this fragment instance, even when later
     * responses bring new messages.
     */
    private boolean issuesLayoutHasBeenDismissed = false;

    private ProgressBar departuresProgress;

    private TextView emptyLayoutText;

    private DepartureHomeStopAdapter adapter;
    private RecyclerView departureRecyclerView;

    private CardView issuesLayout;
    private TextView issuesTextView;

    /**
     * Built in setupStopCommsListener just before the stop search runs in onAttach.
     */
    private CommsTask.Callback busStopSearchObserver;

    /**
     * Built in onCreateView; getDepartures hands it to each CommsTask, so it must exist before the
     * first request.
     */
    private CommsTask.Callback departuresObserver;

    /**
     * Wraps one fboard_events object so entries of a service can be sorted by time and the
     * earliest one kept.
     */
    private class DepartureEntry {
        JSONObject json;

        public DepartureEntry(JSONObject json) {
            this.json = json;
        }

        // Uses the estimated time when present, otherwise the scheduled time
        public String getTime() {
            // An entry with both eta and sta yields eta; an entry with only sta yields sta; with
            // neither, optString gives an empty string.
            return json.optString(json.has("eta") ? "eta" : "sta");
        }
    }

    private void addCardDismissListener() {
        // canDismiss always returns true, so the issues card can be swiped away at any time and
        // dismissIssues records that.
        issuesLayout.setOnTouchListener(new SwipeDismissTouchListener(
                issuesLayout,
                null,
                new SwipeDismissTouchListener.DismissCallback() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismissed(View view, Object token) {
                        dismissIssues();
                    }
                }));
    }

    private void dismissIssues() {
        issuesLayout.setVisibility(View.GONE);
        issuesLayoutHasBeenDismissed = true;
    }

    /**
     * Prefers the shared stop's ATCO code and falls back to the argument; with neither, the URL
     * stays empty. Exceptions thrown here are only printed, so the callback's onFailure is not
     * reached.
     */
    private void getDepartures() {
        AppLog.debug(TAG, "Requesting stop details");
        try {
            String url = "";
            if (stop != null) {
                url = ApiUrls.INSTANCE.departuresUrl(stop.atcoCode);
            } else if (getArguments() != null) {
                url = ApiUrls.INSTANCE.departuresUrl(getArguments().getString(ARG_ATCO_NUMBER));
            }
            AppLog.debug(TAG, url);
            // The result arrives in departuresObserver, which parses it and updates the list.
            new CommsTask(departuresObserver).execute(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The From_Stop analytics field is added only when the stop is known; fromAtco can be an empty
     * string from onClickedDepartureBus.
     */
    private void launchRoute(String number, String plate, String fromAtco, String routeID, String direction) {
        HashMap<String, String> data = new HashMap<>();
        if (stop != null) {
            data.put("From_Stop", fromAtco);
        }
        data.put("Route", number);
        AnalyticsTracker.logEvent("Show_Route", data);
        BusRouteFragment routeFragment = BusRouteFragment.newInstance(routeID, fromAtco, plate, direction);
        getHomeActivity().addFragment(routeFragment);
    }

    /**
     * Writes the shared stop before building the fragment, so passedStop must not be null; its
     * towards value becomes the argument that stops onAttach from searching again.
     */
    public static DeparturesFragment newInstance(BusStop passedStop) {
        stop = passedStop;

        Bundle args = new Bundle();
        args.putString(ARG_ATCO_NUMBER, stop.atcoCode);
        args.putString(ARG_BUS_STOP_TOWARDS, stop.towards);

        DeparturesFragment fragment = new DeparturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DeparturesFragment newInstance(String atco) {
        // Cleared so the header and menu do not show the previous stop's details until the stop
        // search response sets it again.
        stop = null;
        Bundle args = new Bundle();
        args.putString(ARG_ATCO_NUMBER, atco);

        DeparturesFragment fragment = new DeparturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private void refreshIssues() {
        // Hidden when there is no text or the user has dismissed the card; otherwise the current
        // text is shown.
        if (issues == null || issues.length() == 0 || issuesLayoutHasBeenDismissed) {
            issuesLayout.setVisibility(View.GONE);
        } else {
            issuesLayout.setVisibility(View.VISIBLE);
            issuesTextView.setText(issues);
        }
    }

    /**
     * Spin the refresh image once
     */
    private void rotateRefreshImage() {
        // The pivot is given in pixels at half the current width and height, so the image turns
        // about its centre over 360 degrees in 500 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, headerRefreshImage.getWidth() / 2, headerRefreshImage.getHeight() / 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        headerRefreshImage.startAnimation(rotateAnimation);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        // Reloads the downward layout animation and replays it on every refresh; nothing happens
        // if no adapter is attached.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_downwards);

        if (recyclerView.getAdapter() != null) {
            recyclerView.setLayoutAnimation(controller);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * Set the refresh time
     * Setup click listeners and the refresh countdown.
     */
    private void setHeaderRefreshItems() {
        // Shows the default countdown text until the first tick replaces it.
        headerRefreshText.setText(getString(R.string.default_countdown_time));
        headerRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling before starting restarts the countdown from its full length, so the
                // next automatic refresh comes a whole period after the manual one.
                countDownTimer.cancel();
                rotateRefreshImage();
                getDepartures();
                countDownTimer.start();
            }
        });

        // Runs for 31000 ms with 1000 ms ticks; integer division drops the fraction, so 30999 ms
        // left shows 30 and 1500 ms left shows 1.
        countDownTimer = new CountDownTimer(31000, 1000) {

            @Override
            public void onTick(long l) {
                long secondsLeft = l / 1000;
                headerRefreshText.setText(Objects.toString(secondsLeft, ""));
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish makes refreshes loop until a lifecycle method or
                // handleHomeButton cancels the timer.
                countDownTimer.cancel();
                rotateRefreshImage();
                getDepartures();
                countDownTimer.start();
            }
        }.start();
    }

    /**
     * Sets the header name and image to the corresponding attributes of the passed stop object
     */
    private void setHeaderTitleView() {
        // Does nothing until a stop is known; the stop search callback calls it again once the
        // stop has been built.
        if (stop == null) {
            return;
        }
        headerStationImage.requestLayout();

        Drawable stopDrawable;
        // Uses the stop's indicator, then its default indicator, and finally an empty string, so
        // the header image is always set.
        if (stop.indicator != null) {
            stopDrawable = AppUtils.createStopDrawable(stop.indicator, 32);
        } else if (stop.getDefaultIndicator() != null) {
            stopDrawable = AppUtils.createStopDrawable(stop.getDefaultIndicator(), 32);
        } else {
            stopDrawable = AppUtils.createStopDrawable("", 32);
        }
        headerStationImage.setImageDrawable(stopDrawable);

        if (stop.getName() != null) {

            headerStationName.requestLayout();
            headerStationName.setText(stop.getName());
            //We limit the text view to be the same size as the imageview. This way any text
            //large enough to go over require 2 lines.
            headerStationName.getLayoutParams().height = headerStationImage.getLayoutParams().height;
            headerStationName.setMaxLines(2);
        }

        if (stop.towards != null) {
            // A value that already contains the towards word is shown unchanged, one that contains
            // the null marker blanks the subtitle, and any other value is placed in the formatted
            // towards string.
            if (stop.towards.contains(getString(R.string.towards_string)))
                headerStationSubtitle.setText(stop.towards);
            else if (stop.towards.contains(getString(R.string.towards_null)))
                headerStationSubtitle.setText("");
            else
                headerStationSubtitle.setText(getString(R.string.towards, stop.towards));
        }
    }

    /**
     * Setup the departure comms obserser.
     */
    private void setupDepatureCommsObserver() {
        departuresObserver = new CommsTask.Callback() {
            @Override
            public void onSuccess(String jsonString) {
                try {

                    ArrayList<DepartureBus> departures = new ArrayList<>();
                    LinkedHashMap<String, List<DepartureEntry>> map = new LinkedHashMap<>();
                    JSONObject r = new JSONObject(jsonString);
                    // The board lives at msptl_response.server_response.fboard_events; a missing
                    // key throws, and the catch below routes the error to onFailure.
                    JSONObject departureServerResponse = r.getJSONObject("msptl_response");
                    JSONArray departureArray = departureServerResponse.getJSONObject("server_response").getJSONArray("fboard_events");

                    for (int i = 0; i < departureArray.length(); i++) {
                        JSONObject departure = departureArray.optJSONObject(i);

                        // Group the departures by service
                        if (!map.containsKey(departure.getString("service"))) {
                            map.put(departure.getString("service"), new ArrayList<DepartureEntry>());
                        }

                        //Add only the first 4 departures for every service from the results
                        if (map.get(departure.getString("service")).size() < 4) {
                            map.get(departure.getString("service")).add(new DepartureEntry(departure));
                        }
                    }

                    for (List<DepartureEntry> departureEntries : map.values()) {
                        // Times are compared as strings, character by character, so "09:05" sorts
                        // before "10:00".
                        Collections.sort(departureEntries, (a, b) -> a.getTime().compareTo(b.getTime()));

                        ArrayList<String> timings = new ArrayList<>();
                        for (DepartureEntry departureEntry : departureEntries) {
                            timings.add(departureEntry.getTime());
                        }
                        // Every list holds at least one entry, because a list is created only when
                        // an entry is about to be added; after sorting, the earliest entry
                        // supplies the JSON for the DepartureBus.
                        departures.add(new DepartureBus(departureEntries.get(0).json, timings));
                    }

                    // The earlier getJSONObject call has already shown that server_response
                    // exists, so this lookup finds the same object.
                    JSONObject serverResponse = departureServerResponse.optJSONObject("server_response");
                    JSONArray departureIssues = serverResponse.optJSONArray("messages");
                    // Each message overwrites the previous one, so with messages A and B only B's
                    // text is kept; with no messages issues stays null and the card hides.
                    issues = null;
                    if (departureIssues != null && departureIssues.length() > 0) {
                        for (int j = 0; j < departureIssues.length(); j++) {
                            issues = departureIssues.getJSONObject(j).optString("text");
                        }
                    }

                    refreshIssues();

                    // The adapter is updated before the progress bar and empty text are hidden, so
                    // the layout animation then plays over the new rows.
                    adapter.addBusResults(departures);
                    adapter.combineResults();
                    adapter.notifyDataSetChanged();

                    emptyLayoutText.setVisibility(View.GONE);
                    departuresProgress.setVisibility(View.GONE);
                    runLayoutAnimation(departureRecyclerView);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse failure is reported through onFailure so the progress bar still goes
                    // away.
                    onFailure(ex);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                try {
                    // A list that already has rows stays visible after a failed refresh; the
                    // no-departures message appears only when the list is empty.
                    if (adapter.getItemCount() == 0) {
                        departuresProgress.setVisibility(View.GONE);
                        emptyLayoutText.setVisibility(View.VISIBLE);
                        emptyLayoutText.setText(getString(R.string.no_departures));
                    } else {
                        departuresProgress.setVisibility(View.GONE);
                        emptyLayoutText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Setup the stop comms listener
     */
    private void setupStopCommsListener() {
        // The first stop in the stops array becomes the shared stop, then the header and options
        // menu are redrawn with its name and indicator.
        busStopSearchObserver = new CommsTask.Callback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject r = new JSONObject(jsonString);

                    JSONObject stopserver_response = r.optJSONObject("server_response");
                    JSONArray stopArray = stopserver_response.optJSONArray("stops");
                    // A missing server_response or stops array causes an exception that is only
                    // printed, which leaves stop null and the header empty.
                    stop = new BusStop(stopArray.optJSONObject(0), getContext(), null);

                    setHeaderTitleView();

                    // Rebuilding the menu gives the favourite item a condensed title that contains
                    // the stop name, which onOptionsItemSelected checks before toggling.
                    getHomeActivity().invalidateOptionsMenu();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
            }
        };
    }

    /**
     * Needs a non-null stop; onOptionsItemSelected checks for one before calling.
     */
    private void toggleFavourite() {
        // Favourite state is looked up, added and removed by stop.atcoCode.
        boolean stopIsFavourite = FavouriteManager.getInstance().isStopFavourite(stop.atcoCode);
        if (stopIsFavourite) {
            AppLog.info(TAG, "Removed Favourite stop " + stop.getName());
            FavouriteManager.getInstance().removeStop(stop.atcoCode);
            HashMap<String, String> data = new HashMap<>();
            data.put("Stop", stop.stopCode);
            AnalyticsTracker.logEvent("Remove_Favourite_Stop", data);
        } else {
            AppLog.info(TAG, "Added Favourite stop " + stop.getName());
            // The fourth argument is passed as an empty string.
            FavouriteStop favStop = new FavouriteStop(stop.atcoCode, stop.stopName, stop.indicator, "");
            FavouriteManager.getInstance().addStop(favStop, false);
            HashMap<String, String> data = new HashMap<>();
            data.put("Stop", stop.stopCode);
            AnalyticsTracker.logEvent("Add_Favourite_Stop", data);
        }
        // The menu is rebuilt so the star icon and titles match the new favourite state.
        getHomeActivity().invalidateOptionsMenu();
    }

    private void toggleHomeStop() {
        if (stop != null && stop.atcoCode != null) {
            String atco = stop.atcoCode;

            boolean isHomeStop = false;
            if (HomeStopStorage.getHomeStop() != null)
                isHomeStop = HomeStopStorage.getHomeStop().equals(atco);

            if (isHomeStop) {
                AppLog.info(TAG, "Removed Home stop " + stop.getName());

                Toast.makeText(BusLondonApplication.getAppContext(),
                        BusLondonApplication.getAppContext().getString(R.string.removed_home_stop, stop.getName()),
                        Toast.LENGTH_SHORT).show();

                // Removal writes a null HomeStop value into the HomeStopManager preferences
                // directly, while setting goes through HomeStopStorage.setHomeStop.
                SharedPreferences hsPref = BusLondonApplication.getAppContext().getSharedPreferences("HomeStopManager", Context.MODE_PRIVATE);
                hsPref.edit().putString("HomeStop", null).apply();

                HashMap<String, String> data = new HashMap<>();
                data.put("Stop", stop.stopCode);
                AnalyticsTracker.logEvent("Remove_Home_Stop", data);
            } else {
                AppLog.info(TAG, "Set Home stop " + stop.getName());

                Toast.makeText(BusLondonApplication.getAppContext(),
                        BusLondonApplication.getAppContext().getString(R.string.added_home_stop, stop.getName()),
                        Toast.LENGTH_SHORT).show();

                HomeStopStorage.setHomeStop(stop.atcoCode);

                HashMap<String, String> data = new HashMap<>();
                data.put("Stop", stop.stopCode);
                AnalyticsTracker.logEvent("Set_Home_Stop", data);
            }
        }
        // Runs even when no stop is known, so the menu is rebuilt in every case.
        getHomeActivity().invalidateOptionsMenu();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_departures);
    }

    @Override
    public boolean handleHomeButton() {
        // Cancels the countdown along with going back, so no refresh fires for a screen being
        // left.
        getHomeActivity().onBackPressed();
        countDownTimer.cancel();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A missing towards argument means no stop details came with the fragment, so the stop is
        // searched by ATCO code. This runs before onCreateView; the response may arrive later and
        // fills the header through setHeaderTitleView.
        if (getArguments() != null && getArguments().getString(ARG_BUS_STOP_TOWARDS) == null) {
            setupStopCommsListener();
            new CommsTask(busStopSearchObserver).execute(ApiUrls.INSTANCE.stopCodeSearchUrl(getArguments().getString(ARG_ATCO_NUMBER)));
        }
    }

    @Override
    public void onClickedDepartureBus(DepartureBus departure) {
        String routeNumber = departure.routeNumber;
        String routeID = departure.routeId;
        // Missing plate, direction and origin are passed on as empty strings rather than null.
        // The plate of a live bus lets the route screen follow that bus.
        String plate = (departure.vehicleId != null) ? departure.vehicleId : "";
        String fromStop = (stop != null && stop.atcoCode != null) ? stop.atcoCode : "";
        String destination = (departure.direction != null) ? departure.direction : "";
        launchRoute(routeNumber, plate, fromStop, routeID, destination);
    }

    @Override
    public void onClickedDepartureBusTimeTable(DepartureBus departure) {
        // A tap opens the timetable only when the stop's ATCO code and the departure's route ID,
        // direction and route number are all present; otherwise it does nothing.
        if (stop != null && stop.atcoCode != null) {
            String atco = stop.atcoCode;
            String routeId = departure.routeId;
            String direction = departure.direction;
            String routeNumber = departure.routeNumber;

            if (routeId != null && direction != null && routeNumber != null) {
                TimetableFragment timetableFragment = TimetableFragment.newInstance(atco, routeId, direction, routeNumber);
                getHomeActivity().addFragment(timetableFragment);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first prevents items from being added twice each time the menu is invalidated
        // and rebuilt.
        menu.clear();
        inflater.inflate(R.menu.stopdetails, menu);

        MenuItem favItem = menu.findItem(R.id.action_favourite);
        Drawable fileDrawable;

        // Reads the ATCO code from the arguments, so the star is right even before the stop search
        // has returned.
        boolean stopIsFavourite = FavouriteManager.getInstance().isStopFavourite(getArguments().getString(ARG_ATCO_NUMBER));
        if (stopIsFavourite) {
            fileDrawable = AppUtils.getTintedDrawable(R.drawable.ic_star_white_24dp);
            // The condensed title is set only once the stop is known; until then
            // onOptionsItemSelected ignores the favourite item.
            if (stop != null) {
                favItem.setTitleCondensed(getString(R.string.remove_favourite_item, stop.getName()));
            }
            favItem.setTitle(getString(R.string.remove_favourite));
        } else {
            fileDrawable = AppUtils.getTintedDrawable(R.drawable.ic_star_border_white_24dp);
            if (stop != null) {
                favItem.setTitleCondensed(getString(R.string.add_favourite, stop.getName()));
            }
            favItem.setTitle(getString(R.string.add_to_favourites));
        }

        favItem.setIcon(fileDrawable);

        MenuItem menuItem = menu.findItem(R.id.action_homestop);

        boolean isHomeStop = false;

        // The home stop title compares the stored home stop with the argument's ATCO code; with no
        // stored home stop the add title is shown.
        if (getArguments() != null) {
            String atco = getArguments().getString(ARG_ATCO_NUMBER);
            if (HomeStopStorage.getHomeStop() != null)
                isHomeStop = HomeStopStorage.getHomeStop().equals(atco);

            if (isHomeStop) {
                menuItem.setTitle(getString(R.string.action_home_stop_remove));
            } else {
                menuItem.setTitle(getString(R.string.action_home_stop_add));
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_departures, container, false);

        departuresProgress = rootView.findViewById(R.id.departure_progress_bar);
        headerStationName = rootView.findViewById(R.id.departures_header_stop_name);

        headerStationSubtitle = rootView.findViewById(R.id.departures_header_subtitle_stop_name);
        headerStationImage = rootView.findViewById(R.id.departures_header_stop_image);
        headerRefreshImage = rootView.findViewById(R.id.departures_header_refresh_image);
        headerRefreshText = rootView.findViewById(R.id.departures_header_refresh_text);
        issuesLayout = rootView.findViewById(R.id.issue_card);
        issuesLayout.setVisibility(View.GONE);
        issuesTextView = rootView.findViewById(R.id.issue_text);

        emptyLayoutText = rootView.findViewById(R.id.departures_empty_view_text);

        departureRecyclerView = rootView.findViewById(R.id.departure_list);
        departureRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DepartureHomeStopAdapter(getActivity(), this);
        departureRecyclerView.setAdapter(adapter);

        // Must run before anything can call getDepartures, because each request takes
        // departuresObserver as its callback.
        setupDepatureCommsObserver();

        addCardDismissListener();

        // Fills the header if the stop is already known; otherwise the stop search callback fills
        // it later.
        setHeaderTitleView();
        // Starts the countdown here, so every lifecycle method that cancels or starts it relies on
        // onCreateView having run.
        setHeaderRefreshItems();

        // Add the back button action bar
        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The condensed title must contain the stop's name, which holds only after the menu was
        // rebuilt with a known stop; otherwise the click goes to the superclass.
        if (item.getItemId() == R.id.action_favourite && isVisible() && stop != null && item.getTitleCondensed().toString().contains(stop.getName())) {
            toggleFavourite();
            return true;
        }
        if (item.getItemId() == R.id.action_homestop && isVisible()) {
            toggleHomeStop();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both cancel the countdown. onResume and resumeFromBackStack start
        // it again.
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.setScreen(DeparturesFragment.this, FIREBASE_ANALYTICS_SCREEN_NAME);
        setHeaderTitleView();
        // Cancel then start resets the countdown to its full length on every resume.
        countDownTimer.cancel();
        countDownTimer.start();
        // The first refresh is posted 100 ms later on the Handler's looper rather than run inside
        // onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDepartures();
            }
        }, 100);

        // When the network is connected a stale empty message is hidden; a failed fetch shows it
        // again through onFailure when the list is empty.
        if (AppUtils.isNetworkConnected()) {
            if (emptyLayoutText.getVisibility() != View.GONE)
                emptyLayoutText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        countDownTimer.cancel();
    }

    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();
        setHeaderTitleView();
        // Starts without cancelling first; onPause and onStop will already have cancelled the
        // countdown when the fragment left the screen.
        countDownTimer.start();
    }
}
