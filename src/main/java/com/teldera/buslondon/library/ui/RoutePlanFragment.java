/*
 * Lets the user pick a start and end location, a departure date and a time, then asks the journey
 * planner API for routes and opens a result screen when journeys come back. Locations arrive from
 * SearchActivity through onActivityResult, and the date and time arrive through the picker
 * observers; all of these write the shared fromLocation, toLocation and dateTime fields. When the
 * route button is pressed, the code either builds a request URL straight away or first resolves
 * missing coordinates from a place ID through the Places API. journeyRequest then runs a
 * CommsTask, and its callback parses the JSON into journeys and alternate routes before handing
 * them to RoutePlanResultFragment. setInProgress locks the inputs while a request is in flight, so
 * the shared fields cannot change under it.
 */
package com.teldera.buslondon.library.ui;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.HomeActivity;
import com.teldera.buslondon.library.SearchActivity;

import app.utils.ApiUrls;
import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.RateHelper;

import datetime.DateTimeFormatter;

import analytics.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import model.AlternateRoute;
import app.model.BusStop;
import models.CustomPointLocation;
import models.JourneyLocation;
import model.JourneyResult;
import model.ListedPlace;
import app.model.LocationChoice;

/**
 * The fragment acts as observer for both picker dialogs, so onDateChange and onTimeChange receive
 * the user's choices and write them into dateTime.
 */
public class RoutePlanFragment extends BaseFragment implements
        RoutePlanPickerDateDialogFragment.DateChangeObserver,
        RoutePlanPickerTimeDialogFragment.TimeChangeObserver {

    public static final String TAG = "RoutePlanFragment";
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "JP - Plan";
    private static final int SWAP_TRANSITION_DURATION = 200;
    /**
     * The two request codes tell onActivityResult which field a search result should fill: this
     * one fills fromLocation, and ACTIVITY_RESULT_END_LOCATION fills toLocation.
     */
    private static final int ACTIVITY_RESULT_START_LOCATION = 1234;
    private static final int ACTIVITY_RESULT_END_LOCATION = 4321;
    private static final int REQUEST_LOCATION_PERMISSION = 6;
    /**
     * Compared against getLatLng() to find a location that has no coordinates yet. An example is a
     * place chosen by ID only, or a result whose lat and lon extras were missing and so defaulted
     * to 0.0.
     */
    private static final String EMPTY_LATLNG = "0.0,0.0";
    public ImageButton switchButton;
    /**
     * One-shot flag set by newPopulatedInstance; onResume clears it and starts a request, so the
     * planning runs once and not on every resume.
     */
    private boolean beginOnLoad = false;
    private CoordinatorLayout coordinatorLayoutView;
    private JourneyLocation fromLocation;
    private TextView fromLocationText;
    private JourneyLocation toLocation;
    private TextView toLocationText;
    private TextView dateText;
    private TextView timeText;
    private ProgressBar progressBar;
    private ExtendedFloatingActionButton routeButton;
    private CardView routeCard;
    /**
     * The departure date and time shared by the pickers, the date and time labels and every
     * request URL; onCreate sets it to the current moment.
     */
    private Calendar dateTime;
    /**
     * Runs on the first global layout that happens while the view exists, then unregisters itself,
     * so the reveal animation plays once per registration in onCreateView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getView() != null) {
                revealFab();
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    /**
     * For each end, the URL value is chosen in this order: a BusStop's ATCO code, then a non-empty
     * friendly name of a ListedPlace stop, then the "lat,lon" string. A null location gives an
     * empty string.
     */
    private String buildUrl() {
        // Prefer to use the ATCO code if possible, then the name, then finally the LatLng
        String startLocationStrForUrl = "";
        if (fromLocation != null) {
            if (fromLocation.getType() == JourneyLocation.TYPE_STOP && fromLocation instanceof BusStop) {
                startLocationStrForUrl = ((BusStop) fromLocation).atcoCode;
            } else if (fromLocation.getType() == JourneyLocation.TYPE_STOP &&
                    fromLocation instanceof ListedPlace &&
                    ((ListedPlace) fromLocation).getFriendlyName() != null &&
                    ((ListedPlace) fromLocation).getFriendlyName().length() > 0) {
                startLocationStrForUrl = ((ListedPlace) fromLocation).getFriendlyName();
            } else {
                startLocationStrForUrl = fromLocation.getLatLng();
            }
        }

        String endLocationStrForUrl = "";
        if (toLocation != null) {
            if (toLocation.getType() == JourneyLocation.TYPE_STOP && toLocation instanceof BusStop) {
                endLocationStrForUrl = ((BusStop) toLocation).atcoCode;
            } else if (toLocation.getType() == JourneyLocation.TYPE_STOP &&
                    toLocation instanceof ListedPlace &&
                    ((ListedPlace) toLocation).getFriendlyName() != null &&
                    ((ListedPlace) toLocation).getFriendlyName().length() > 0) {
                endLocationStrForUrl = ((ListedPlace) toLocation).getFriendlyName();
            } else {
                endLocationStrForUrl = toLocation.getLatLng();
            }
        }

        // Fall back to the LatLng for any location whose value is undefined
        String url;
        // Any chosen value beginning with "Undefined" is replaced by that location's coordinates,
        // end by end. For example, a valid start ATCO code with an "Undefined…" end name sends the
        // ATCO code plus the end's getLatLng().
        if (!startLocationStrForUrl.startsWith("Undefined") && !endLocationStrForUrl.startsWith("Undefined")) {
            url = ApiUrls.INSTANCE.journeyPlannerUrl(
                    startLocationStrForUrl,
                    endLocationStrForUrl,
                    DateTimeFormatter.formatDate(dateTime),
                    DateTimeFormatter.formatTime(dateTime));
        } else if (startLocationStrForUrl.startsWith("Undefined")) {
            if (endLocationStrForUrl.startsWith("Undefined")) {
                url = ApiUrls.INSTANCE.journeyPlannerUrl(
                        fromLocation.getLatLng(),
                        toLocation.getLatLng(),
                        DateTimeFormatter.formatDate(dateTime),
                        DateTimeFormatter.formatTime(dateTime));
            } else {
                url = ApiUrls.INSTANCE.journeyPlannerUrl(
                        fromLocation.getLatLng(),
                        endLocationStrForUrl,
                        DateTimeFormatter.formatDate(dateTime),
                        DateTimeFormatter.formatTime(dateTime));
            }
        } else {
            url = ApiUrls.INSTANCE.journeyPlannerUrl(
                    startLocationStrForUrl,
                    toLocation.getLatLng(),
                    DateTimeFormatter.formatDate(dateTime),
                    DateTimeFormatter.formatTime(dateTime));
        }

        return url;
    }

    /**
     * Called after each place-ID lookup. It fires only when both ends have coordinates, so with
     * two pending lookups only the second to finish sends the request. It always sends raw
     * coordinates, not the ATCO code or name that buildUrl would pick.
     */
    private void checkRoutePlan() {
        // Only request a journey once both locations have coordinates
        if (!fromLocation.getLatLng().equals(EMPTY_LATLNG) && !toLocation.getLatLng().equals(EMPTY_LATLNG)) {
            String url = ApiUrls.INSTANCE.journeyPlannerUrl(fromLocation.getLatLng(), toLocation.getLatLng(),
                    DateTimeFormatter.formatDate(dateTime),
                    DateTimeFormatter.formatTime(dateTime));
            journeyRequest(url);
        }
    }

    private void fromLocationClicked() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // Both location fields open the same search mode; only the request code differs, and it
        // routes the result to the right field.
        intent.putExtra("search_mode", 1);
        startActivityForResult(intent, ACTIVITY_RESULT_START_LOCATION);
        AppUtils.saveReferrer("planner_from");
        AppUtils.setPrefix("Planner");
    }

    /**
     * Resolves the coordinates of a place chosen by ID. The saved search-place cache is checked
     * first; on a miss, the Places API is queried and every returned place is written to the cache
     * for later calls. The resolved location is rebuilt as a LocationChoice that keeps its name
     * and place ID, and checkRoutePlan is then tried.
     */
    private void getLatLngFromPlaceID(String placeId, boolean isFrom) {
        if (AppUtils.isSearchPlaceSaved(getActivity(), placeId)) {
            LatLng latLng = AppUtils.getSearchPlaceLatLng(getActivity(), placeId);
            if (isFrom) {
                fromLocation = new LocationChoice(fromLocation.getName(),
                        latLng.latitude, latLng.longitude, fromLocation.getPlaceId());
            } else {
                toLocation = new LocationChoice(toLocation.getName(),
                        latLng.latitude, latLng.longitude, toLocation.getPlaceId());
            }
            checkRoutePlan();
        } else {
            // Two ends with the same place ID would resolve to the same point, so the lookup stops
            // here with a message and sends no request.
            if (fromLocation.getPlaceId() != null
                    && toLocation.getPlaceId() != null
                    && fromLocation.getPlaceId().equals(toLocation.getPlaceId())) {
                showSnackBarMessage(R.string.route_planner_duplicate_place_id);
                return;
            }
            GeoDataClient dataClient = Places.getGeoDataClient(getHomeActivity().getBaseContext());
            if (placeId != null) {
                Task<PlaceBufferResponse> placeBufferResponse = dataClient.getPlaceById(placeId);
                placeBufferResponse.addOnCompleteListener(
                        new OnCompleteListener<PlaceBufferResponse>() {
                            @Override
                            public void onComplete(@NonNull Task<PlaceBufferResponse> task) {
                                try {
                                    // task.getResult() throws when the lookup failed, so the catch
                                    // below turns a network or API failure into the no-internet
                                    // message.
                                    if (task.getResult() != null) {
                                        PlaceBufferResponse places = task.getResult();
                                        for (int i = 0; i < places.getCount(); i++) {
                                            LatLng placeLatLng = places.get(i).getLatLng();
                                            AppUtils.saveSearchPlace(getActivity(), places.get(i).getId(),
                                                    String.valueOf(places.get(i).getLatLng().latitude),
                                                    String.valueOf(places.get(i).getLatLng().longitude));

                                            // Each returned place is matched by ID against the
                                            // start first, then the end, and only the matching
                                            // field is replaced before checkRoutePlan is tried.
                                            if (places.get(i).getId().equals(fromLocation.getPlaceId())) {
                                                fromLocation = new LocationChoice(fromLocation.getName(),
                                                        placeLatLng.latitude, placeLatLng.longitude, fromLocation.getPlaceId());
                                                checkRoutePlan();
                                            } else if (places.get(i).getId().equals(toLocation.getPlaceId())) {
                                                toLocation = new LocationChoice(toLocation.getName(),
                                                        placeLatLng.latitude, placeLatLng.longitude, toLocation.getPlaceId());
                                                checkRoutePlan();
                                            }
                                        }
                                        // The buffer is released after every entry has been read
                                        // and cached, which frees the Places API resources held by
                                        // the response.
                                        places.release();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showSnackBarMessage(R.string.no_internet);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns false only when both locations are TYPE_POINT and share the same name and the same
     * "lat,lon" string. A null on either side, or any stop or place, counts as a different place.
     */
    private boolean isNotSamePlace(JourneyLocation location1, JourneyLocation location2) {
        return location1 == null || location2 == null ||
                ((location1.getType() != JourneyLocation.TYPE_POINT || location2.getType() != JourneyLocation.TYPE_POINT)
                        ||
                        (!location1.getName().equals(location2.getName()) || !location1.getLatLng().equals(location2.getLatLng())));
    }

    /**
     * Locks the inputs, then runs the request in the background. The callback unlocks them again,
     * except when onSuccess finds no HomeActivity.
     */
    private void journeyRequest(String url) {

        // Create callback
        CommsTask.Callback apiCallback = new CommsTask.Callback() {

            @Override
            public void onSuccess(String data) {
                // A null HomeActivity means the fragment is no longer attached, so the response is
                // dropped without touching any views.
                if (getHomeActivity() != null) {
                    if (data != null && data.length() > 0) {
                        ArrayList<JourneyResult> journeyResults = parseResponse(data);
                        ArrayList<AlternateRoute> alternateRoutes = parseResponseForAlternative(data);
                        // Results are shown only if at least one journey parsed and the first one
                        // has tickets. An empty body skips both the message and the result screen,
                        // but still unlocks the inputs.
                        if (journeyResults == null || journeyResults.size() <= 0 || journeyResults.get(0).tickets == null) {
                            showSnackBarMessage(R.string.route_planner_no_results);
                        } else {
                            // Only switch to the result fragment if we have a list of journeys
                            getHomeActivity().addFragment(RoutePlanResultFragment.newInstance(fromLocation, toLocation, journeyResults, alternateRoutes, dateText.getText().toString(), timeText.getText().toString()));
                        }
                    }
                    setInProgress(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showSnackBarMessage(R.string.no_internet);
                setInProgress(false);
            }
        };

        setInProgress(true);
        CommsTask apiCommsTask = new CommsTask(apiCallback);
        apiCommsTask.execute(url);
    }

    public static RoutePlanFragment newInstance() {
        return new RoutePlanFragment();
    }

    /**
     * Fills both locations and the beginOnLoad flag straight into the new instance, so onResume
     * can plan the journey without the user pressing the button.
     */
    public static RoutePlanFragment newPopulatedInstance(JourneyLocation fromLocation, JourneyLocation toLocation, boolean beginOnLoad) {
        RoutePlanFragment fragment = new RoutePlanFragment();
        fragment.fromLocation = fromLocation;
        fragment.toLocation = toLocation;
        fragment.beginOnLoad = beginOnLoad;
        return fragment;
    }

    /**
     * Parses the Json data of the response and returns all journeys retrieved
     *
     * @param data Json data of the response
     * @return List of journeys retrieved
     */
    private ArrayList<JourneyResult> parseResponse(String data) {
        // Any parse exception is caught, and whatever journeys were added before it are returned.
        // A body without msptl_response therefore gives an empty list, and the caller shows the
        // no-results message.
        ArrayList<JourneyResult> journeyResults = new ArrayList<>();
        try {
            JSONObject journeyPlannerJson = new JSONObject(data);
            JSONObject msptlResponse = journeyPlannerJson.optJSONObject("msptl_response");
            JSONObject serverResponse = msptlResponse.optJSONObject("server_response");
            String msptlResponseStatus = msptlResponse.optString("msptl_response_status");
            // Journeys are read only when the status is "OK", compared without regard to case. Any
            // other status gives an empty list.
            if (msptlResponseStatus.equalsIgnoreCase("OK")) {
                JSONArray journeys = serverResponse.optJSONArray("journey_list");
                JSONArray tickets = serverResponse.optJSONArray("ticket_list");

                // skip journeys that carry an error code
                for (int i = 0; i < journeys.length(); i++) {
                    JSONObject journey = journeys.optJSONObject(i);
                    if (!journey.has("error_code")) {
                        JourneyResult journeyResult = new JourneyResult(journey.toString());
                        // Every journey gets the exact_cost of the BUS tickets in ticket_list. If
                        // several BUS tickets exist, the last one's cost wins, because each
                        // overwrites the one before.
                        if (serverResponse.has("ticket_list") && tickets != null && tickets.length() > 0) {
                            for (int ticketIndx = 0; ticketIndx < tickets.length(); ticketIndx++) {
                                if (tickets.optJSONObject(ticketIndx).has("mode")) {
                                    if (tickets.optJSONObject(ticketIndx).optString("mode").equalsIgnoreCase("BUS")) {
                                        journeyResult.setExactCost(tickets.optJSONObject(ticketIndx).optString("exact_cost"));
                                    }
                                }
                            }
                        }
                        journeyResults.add(journeyResult);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return journeyResults;
    }

    /**
     * Builds the non-bus options from the same response. Only the first UNDERGROUND ticket becomes
     * an AlternateRoute, and a parse exception returns whatever was built before it.
     */
    private ArrayList<AlternateRoute> parseResponseForAlternative(String data) {
        ArrayList<AlternateRoute> alternateRoutes = new ArrayList<>();
        try {
            JSONObject journeyPlannerJson = new JSONObject(data);
            JSONObject msptlResponse = journeyPlannerJson.optJSONObject("msptl_response");
            String msptlResponseStatus = msptlResponse.optString("msptl_response_status");
            if (msptlResponseStatus.equalsIgnoreCase("OK")) {
                JSONObject serverResponse = msptlResponse.optJSONObject("server_response");
                boolean isUndergroundSet = false;
                ArrayList<JSONObject> uberTickets = new ArrayList<>();
                JSONArray tickets = serverResponse.optJSONArray("ticket_list");
                for (int i = 0; i < tickets.length(); i++) {
                    if (tickets.optJSONObject(i).has("mode") && tickets.optJSONObject(i).optString("mode").equalsIgnoreCase("UNDERGROUND")) {
                        if (!isUndergroundSet) {
                            alternateRoutes.add(new AlternateRoute(tickets.optJSONObject(i)));
                            isUndergroundSet = true;
                        }
                    }
                }

                //AlternateRoute for single "Uber" object
                if (!uberTickets.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uber", new JSONArray(uberTickets));
                    alternateRoutes.add(new AlternateRoute(jsonObject));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alternateRoutes;
    }

    /**
     * On an attached button, the slide-in animation runs on the snackbar layout and the card. A
     * circular reveal then grows from the button's centre, with a radius that goes from 0 to the
     * button's width. A detached button is simply made visible.
     */
    private void revealFab() {
        if (routeButton.isAttachedToWindow()) {
            if (routeButton != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_anim);
                coordinatorLayoutView.startAnimation(animation);
                routeCard.startAnimation(animation);
                int x = routeButton.getWidth() / 2;
                int y = routeButton.getHeight() / 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(routeButton, x, y, 0, routeButton.getWidth());
                anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                anim.start();
            }
        } else if (routeButton != null) {
            routeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While a request runs, the route button is swapped for the progress bar and all location,
     * swap, date and time controls are disabled. This keeps the locations and dateTime fixed until
     * the callback finishes.
     */
    private void setInProgress(boolean isInProgress) {
        if (isInProgress) {
            progressBar.setVisibility(View.VISIBLE);
            routeButton.setVisibility(View.GONE);
            fromLocationText.setEnabled(false);
            toLocationText.setEnabled(false);
            switchButton.setEnabled(false);
            dateText.setEnabled(false);
            timeText.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            routeButton.setVisibility(View.VISIBLE);
            fromLocationText.setEnabled(true);
            toLocationText.setEnabled(true);
            switchButton.setEnabled(true);
            dateText.setEnabled(true);
            timeText.setEnabled(true);
        }
    }

    /**
     * Shakes only the fields whose location is null, or both when neither is set.
     */
    private void shakeEmptyFields() {
        //shake text fields that are missing place
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        if (fromLocation == null && toLocation == null) {
            fromLocationText.startAnimation(shakeAnimation);
            toLocationText.startAnimation(shakeAnimation);
        } else if (fromLocation == null) {
            fromLocationText.startAnimation(shakeAnimation);
        } else if (toLocation == null) {
            toLocationText.startAnimation(shakeAnimation);
        }
    }

    private void showDatePicker() {
        // The dialog is seeded with the current dateTime, and it reports back through onDateChange
        // because this fragment is its observer.
        RoutePlanPickerDateDialogFragment fragment = RoutePlanPickerDateDialogFragment.newInstance(dateTime);
        fragment.setObserver(this);
        fragment.show(getChildFragmentManager(), "datePicker");
    }

    private void showDeepLinkAlertDialog() {
        // Waits 1000 ms before building the dialog. It shows only when both mxd_title and mxd_body
        // are present in the arguments, and it gives up if the fragment has lost its activity by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getArguments() != null && getArguments().getString("mxd_title") != null && getArguments().getString("mxd_body") != null) {
                    String title = getArguments().getString("mxd_title");
                    String body = getArguments().getString("mxd_body");

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
                    builder.setTitle(title);
                    builder.setMessage(body);
                    // A null listener means the single button only dismisses the dialog.
                    builder.setNegativeButton(activity.getString(R.string.menu_accept),
                            null);
                    AlertDialog alert = builder.create();

                    alert.show();
                }
            }
        }, 1000);
    }

    private void showSnackBarMessage(@StringRes int messageResValue) {
        // Messages are attached to the coordinator layout, so it must exist; it is set in
        // onCreateView.
        Snackbar.make(coordinatorLayoutView, messageResValue, Snackbar.LENGTH_LONG).show();
    }

    private void showTimePicker() {
        RoutePlanPickerTimeDialogFragment fragment = RoutePlanPickerTimeDialogFragment.newInstance(dateTime);
        fragment.setObserver(this);
        fragment.show(getChildFragmentManager(), "timePicker");
    }

    private void switchButtonPressed() {
        //swap location data
        JourneyLocation temp = fromLocation;
        fromLocation = toLocation;
        toLocation = temp;

        //setup rotation animation
        float endRotation = 0f;
        // The button turns a full circle each press: from below 180 degrees it animates to 360,
        // otherwise back to 0, so presses alternate between 0→360 and 360→0.
        if (switchButton.getRotation() < 180) {
            endRotation = 360f;
        }
        switchButton.animate().rotation(endRotation).setInterpolator(new AccelerateDecelerateInterpolator());

        //setup translate animations
        TranslateAnimation animFrom = new TranslateAnimation(
                0.0f, 0.0f,
                fromLocationText.getHeight(), 0.0f);
        animFrom.setDuration(SWAP_TRANSITION_DURATION);
        animFrom.setFillAfter(true);
        fromLocationText.startAnimation(animFrom);

        fromLocationText.bringToFront();

        TranslateAnimation animTo = new TranslateAnimation(
                0.0f, 0.0f,
                -toLocationText.getHeight(), 0.0f);
        animTo.setDuration(SWAP_TRANSITION_DURATION);
        animTo.setFillAfter(true);
        toLocationText.startAnimation(animTo);

        toLocationText.bringToFront();

        //show the swapped names
        updateLocationText();
    }

    private void toLocationClicked() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_mode", 1);
        startActivityForResult(intent, ACTIVITY_RESULT_END_LOCATION);
        AppUtils.saveReferrer("planner_to");
        AppUtils.setPrefix("Planner");
    }

    private void updateDateTimeText() {
        String date;
        Calendar selectedDate = dateTime;
        // The label reads "today" or "tomorrow" when the year and day-of-year match; any other day
        // is formatted with the "EEE d MMM" pattern.
        Calendar today = Calendar.getInstance(Locale.getDefault());
        if (today.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR)) {
            date = getString(R.string.route_planner_today);
        } else {
            Calendar tomorrow = Calendar.getInstance(Locale.getDefault());
            tomorrow.add(Calendar.DATE, 1);
            if (tomorrow.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                    tomorrow.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR)) {
                date = getString(R.string.route_planner_tomorrow);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getDefault());
                int offset = 0;
                if (TimeZone.getDefault().inDaylightTime(selectedDate.getTime())) {
                    offset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
                }
                date = dateFormat.format(selectedDate.getTimeInMillis() + offset);
            }
        }
        dateText.setText(date);
        // The time label is always refreshed together with the date, because both depend on
        // dateTime.
        timeText.setText(DateTimeFormatter.formatTimeText(dateTime, getContext()));
    }

    private void updateLocationText() {
        // A null location shows as an empty field, and onActivityResult reads an empty field as
        // "no location".
        String fromName = fromLocation != null ? fromLocation.getName() : "";
        String toName = toLocation != null ? toLocation.getName() : "";
        fromLocationText.setText(fromName);
        toLocationText.setText(toName);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_route_planner);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search returns no Intent, so nothing changes.
        if (data == null) {
            return;
        }
        // The extras read depend on the type. A stop keeps its ATCO code and indicator. A place
        // prefers coordinates from the saved search-place cache over the extras. A custom point
        // keeps only its name and coordinates. An unknown type leaves newLocation null.
        int type = data.getIntExtra("type", -1);
        JourneyLocation newLocation = null;
        if (type == JourneyLocation.TYPE_STOP) {
            String atcoCode = data.getStringExtra("atco");
            double lat = data.getDoubleExtra("lat", 0.0D);
            double lon = data.getDoubleExtra("lon", 0.0D);
            String name = data.getStringExtra("name");
            String indicator = data.getStringExtra("indicator");
            newLocation = new BusStop(atcoCode, lat, lon, name, indicator);
        } else if (type == JourneyLocation.TYPE_PLACE) {
            double lat = data.getDoubleExtra("lat", 0.0D);
            double lon = data.getDoubleExtra("lon", 0.0D);
            String name = data.getStringExtra("name");
            String friendlyName = data.getStringExtra("friendly_name");
            String placeID = data.getStringExtra("placeID");
            if (AppUtils.isSearchPlaceSaved(getActivity(), data.getStringExtra("placeID"))) {
                LatLng latLng = AppUtils.getSearchPlaceLatLng(getActivity(), data.getStringExtra("placeID"));
                lat = latLng.latitude;
                lon = latLng.longitude;
            }
            newLocation = new LocationChoice(name, friendlyName, lat, lon, placeID);
        } else if (type == JourneyLocation.TYPE_POINT) {
            double lat = data.getDoubleExtra("lat", 0.0D);
            double lon = data.getDoubleExtra("lon", 0.0D);
            String name = data.getStringExtra("name");
            newLocation = new CustomPointLocation(name, lat, lon);
        }

        //make null if empty field
        if (fromLocationText.getText() == null || fromLocationText.getText().length() == 0) {
            fromLocation = null;
        }
        if (toLocationText.getText() == null || toLocationText.getText().length() == 0) {
            toLocation = null;
        }

        //make sure that we are not replacing a field with a duplicate place
        if (requestCode == ACTIVITY_RESULT_START_LOCATION && isNotSamePlace(toLocation, newLocation)) {
            fromLocation = newLocation;
        } else if (requestCode == ACTIVITY_RESULT_END_LOCATION && isNotSamePlace(fromLocation, newLocation)) {
            toLocation = newLocation;
        } else {
            showSnackBarMessage(R.string.route_planner_duplicate_place);
        }

        updateLocationText();
    }

    @Override
    public boolean onBackPressed() {
        if (getHomeActivity() != null) {
            // When the screen below is Bookmarks or Favourites, back behaves normally; otherwise
            // the Nearby tab is selected first.
            if (getHomeActivity().peekFragment() != null &&
                    (getHomeActivity().peekFragment().equals("BookmarksBaseFragment") || getHomeActivity().peekFragment().equals("FavouritesFragment"))) {
                return super.onBackPressed();
            } else {
                getHomeActivity().setActiveTab(R.id.action_nearby);
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The departure time starts as the current moment, and the pickers can then only move it
        // forward.
        dateTime = Calendar.getInstance(Locale.getDefault());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared so this screen shows no options menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route_planner, container, false);

        progressBar = rootView.findViewById(R.id.route_progress_bar);

        fromLocationText = rootView.findViewById(R.id.fromLocation);
        fromLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromLocationClicked();
            }
        });

        toLocationText = rootView.findViewById(R.id.toLocation);
        toLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLocationClicked();
            }
        });

        switchButton = rootView.findViewById(R.id.switch_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swap is refused only when both fields are empty; a single filled field can
                // be swapped into the other position.
                if (fromLocation == null && toLocation == null) {
                    showSnackBarMessage(R.string.route_planner_missing_place);
                    shakeEmptyFields();
                } else {
                    switchButtonPressed();
                }
            }
        });

        routeCard = rootView.findViewById(R.id.route_card);
        coordinatorLayoutView = (CoordinatorLayout) rootView.findViewById(R.id.snackbar_layout);

        routeButton = rootView.findViewById(R.id.calculate_fab);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both coordinates known, the request goes out at once. Otherwise a place-ID
                // lookup is started for each end that still has EMPTY_LATLNG coordinates, and
                // checkRoutePlan sends the request after the last one resolves.
                if (fromLocation != null && toLocation != null) {
                    // check if either start/end location used a Places autocomplete
                    if (!fromLocation.getLatLng().equals(EMPTY_LATLNG) && !toLocation.getLatLng().equals(EMPTY_LATLNG)) {
                        journeyRequest(buildUrl());
                    } else {
                        if (fromLocation.getLatLng().equals(EMPTY_LATLNG)) {
                            getLatLngFromPlaceID(fromLocation.getPlaceId(), true);
                        }
                        if (toLocation.getLatLng().equals(EMPTY_LATLNG)) {
                            getLatLngFromPlaceID(toLocation.getPlaceId(), false);
                        }
                    }
                } else {
                    shakeEmptyFields();
                    showSnackBarMessage(R.string.route_planner_missing_place);
                }
            }
        });

        dateText = rootView.findViewById(R.id.journey_departure_date);
        timeText = rootView.findViewById(R.id.journey_departure_time);
        // The labels are filled before the click listeners are set, so they show dateTime from the
        // first frame.
        updateDateTimeText();

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        // The reveal needs measured sizes, so it waits for the first layout pass through
        // layoutListener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Any arguments bundle starts the delayed check; the dialog itself still needs both
        // mxd_title and mxd_body.
        if (getArguments() != null) {
            showDeepLinkAlertDialog();
        }

        return rootView;
    }

    @Override
    public void onDateChange(int year, int month, int day) {
        // Calendar months are zero-based, so the month passed in must already be in that form. The
        // time of day is left as it was.
        dateTime.set(year, month, day);

        // Don't allow a date earlier than the current date
        if (dateTime == null || dateTime.before(Calendar.getInstance(Locale.getDefault()))) {
            dateTime = Calendar.getInstance(Locale.getDefault());
        }

        updateDateTimeText();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location-permission request is handled here. The result is logged to analytics
        // whether or not it was granted.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {

            AnalyticsTracker.trackLocationPermission(getActivity());

            if (grantResults != null && grantResults.length > 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                if (getActivity() != null) {
                    // A denial together with no rationale to show is treated as a permanent
                    // refusal and recorded in the shared HomeActivity flag.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AppLog.log(TAG, "rp - user has probably denied forever");
                        HomeActivity.userDoesNotWantToUseLocation = true;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);

        // The names are refreshed on each resume, because the locations can change while the
        // fragment is off screen.
        updateLocationText();

        if (beginOnLoad) {
            beginOnLoad = false;
            // The request goes through buildUrl, so preset stops use their ATCO codes and no
            // place-ID lookup is done first.
            journeyRequest(buildUrl());
        }
    }

    @Override
    public void onTimeChange(int hour, int minute) {
        // Only the hour and minute change; the selected day stays. If the result is before now, it
        // is reset to the current moment, as in onDateChange. For example, choosing 08:00 on
        // today's date at 10:30 gives 10:30.
        dateTime.set(Calendar.HOUR_OF_DAY, hour);
        dateTime.set(Calendar.MINUTE, minute);

        // Don't allow a time earlier than the current time
        if (dateTime == null || dateTime.before(Calendar.getInstance(Locale.getDefault()))) {
            dateTime = Calendar.getInstance(Locale.getDefault());
        }

        updateDateTimeText();
    }

    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();

        // Returning to this screen hides the up arrow again and shows the current location names.
        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        updateLocationText();

        // Each return from the back stack counts as a significant event for the rating prompt.
        RateHelper.onSignificantEvent(getContext(), TAG);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
