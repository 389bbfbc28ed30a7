/*
 * Runs a search screen that lets the user pick a bus stop, a route, a place or their current
 * position and hands the choice back to the calling screen as result extras; the search mode sent
 * by the caller decides which kinds are searched and shown. Typed text is debounced and sent
 * through the shared SearchManager singleton for places, and as a stops-and-routes request whose
 * reply goes to a handler owned by that singleton. Its searchComplete callback copies the results
 * into three lists, which evaluateData pushes into the adapter. Before any search, those lists
 * hold recent picks kept in shared preferences as delimiter-joined JSON entries and rewritten on
 * each selection. Location permission and a last known position are sought only in route-plan
 * mode, and they feed the current-location row.
 */
package com.teldera.buslondon.library;

import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.PermissionUtils;
import app.utils.ApiUrls;
import app.utils.CommsTask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.material.card.MaterialCardView;
import com.melvovio.analytics.AnalyticsManager;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.adapters.SearchAdapter;
import com.teldera.buslondon.library.managers.SearchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import config.RemoteConfig;

import app.model.BusStop;
import models.CustomPointLocation;
import app.model.LocationChoice;
import app.model.RouteChoice;
import app.model.SearchResult;

/**
 * Registers itself as a SearchManager listener for finished searches and as the adapter's tap
 * listener. Every pick ends the activity with RESULT_OK and extras keyed by the SEARCH_ constants,
 * while the toolbar home button ends it with RESULT_CANCELED.
 */
public class SearchActivity extends AppCompatActivity implements SearchManager.SearchListener, SearchAdapter.TapListener {

    public static final String TAG = "SearchActivity";

    /**
     * Screen name passed to the analytics manager in onResume, and the event name logged on every
     * tap in onTappedObject.
     */
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Search";
    private static final String ANALYTICS_SEARCH_SCREEN_REQUEST_COUNT = "Search_Screen_Request_Count";

    /**
     * Intent extra keys read once in onCreate: the initial text for the search box and which
     * SEARCH_MODE_ value to run.
     */
    public static final String ARG_SEARCH = "search_term";
    public static final String ARG_SEARCH_MODE = "search_mode";

    /**
     * STANDARD and ROUTE_PLAN search places, stops and routes; HOME_STOP and FAVOURITE search only
     * stops and routes. Only ROUTE_PLAN asks for location and can show the current-location row.
     */
    public static final int SEARCH_MODE_STANDARD = 0;
    public static final int SEARCH_MODE_ROUTE_PLAN = 1;
    public static final int SEARCH_MODE_HOME_STOP = 2;
    public static final int SEARCH_MODE_FAVOURITE = 3;

    /**
     * Request code that onRequestPermissionsResult matches for the fine and coarse location
     * prompt.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 6;

    /**
     * Request code used when opening this app's system settings page; onActivityResult rechecks
     * the permission when that page returns.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 738;

    /**
     * Keys of the result Intent extras. SEARCH_TYPE carries 1 for a stop, 2 for a route, 3 for a
     * place and 4 for the current position, and which other keys are present depends on that type.
     * SEARCH_ROUTE_HAS_SAME_DESTINATION is also the JSON key that stored route recents use for
     * that flag.
     */
    public static final String SEARCH_NAME = "name";
    public static final String SEARCH_FRIENDLY_NAME = "friendly_name";
    public static final String SEARCH_PLACE_ID = "placeID";
    public static final String SEARCH_LAT = "lat";
    public static final String SEARCH_LON = "lon";
    public static final String SEARCH_ATCO = "atco";
    public static final String SEARCH_ROUTE_MXD_ID = "routeMxdId";
    public static final String SEARCH_ROUTE_HAS_SAME_DESTINATION = "has_same_destination";
    public static final String SEARCH_INDICATOR = "indicator";
    public static final String SEARCH_TYPE = "type";
    public static final String SEARCH_ROUTE_ORIGIN = "origin";
    public static final String SEARCH_ROUTE_DESTINATION = "destination";

    /**
     * Device maker string compared in onCreate to decide whether to force a black status bar.
     */
    private final String manufacturer = Build.MANUFACTURER;
    /**
     * Initial text from the intent; placing it in the box fires the text watcher, so a non-empty
     * value starts a debounced search.
     */
    private String searchTerm;
    /**
     * Stays STANDARD when the intent has no extras; with extras but no mode key, getInt also
     * yields 0, which is the same mode.
     */
    private int searchMode = SEARCH_MODE_STANDARD;

    private TextView noInternetConnection;
    private TextView quickHeaderStops;
    private TextView quickHeaderRoutes;

    private MaterialCardView currentLocationLayout;

    private FrameLayout progressLayout;
    private EditText searchTextView;
    private RelativeLayout locationLayout;

    /**
     * Handler of the most recently scheduled debounced search, replaced on every text change after
     * the old one's pending callbacks are removed.
     */
    private Handler handler;
    private RecyclerView resultList;
    private TextView noResults;

    /**
     * The three lists shown by the adapter. They hold recents until the first search and live
     * results afterwards, and are shared by loadRecents, searchComplete and handleQuickHeaders.
     */
    private ArrayList<LocationChoice> locationChoices;
    private ArrayList<RouteChoice> routeChoices;
    private ArrayList<BusStop> stopChoices;

    private SearchAdapter adapter;
    /**
     * Set when a denied permission prompt no longer offers a rationale, which is taken as a
     * permanent denial; while it is set, onStart skips asking for location.
     */
    public boolean deniedLocationPermanently = false;

    /**
     * Last known position, filled asynchronously by requestLocationUpdates; until it is filled, a
     * tap on the current-location row does nothing.
     */
    private CustomPointLocation currentLocation;

    /**
     * Created once per activity instance and sent as a string with every stops-and-routes request,
     * so all requests from one visit share it.
     */
    public AutocompleteSessionToken sessionToken;

    /**
     * Number of pieces the stored location recents split into. Only loadRecents sets it, and
     * scrollToRoutes uses it as its scroll offset.
     */
    private int noOfRecentLocations = 0;

    /**
     * Bundle keys for the tap event: how many searches ran and how long the text was at the moment
     * of the tap.
     */
    private static final String ANALYTICS_REQUEST_COUNT_KEY = "request_count";
    private static final String ANALYTICS_CHARACTER_COUNT_KEY = "character_count";
    /**
     * Counts filterResults calls during this activity instance; onTappedObject reports it.
     */
    private int ANALYTICS_REQUEST_COUNT = 0;

    /**
     * Preferences file and keys for the three recents strings. Each string holds JSON objects
     * joined by JSON_DELIMITER, newest first.
     */
    private static final String SHARED_PREFS_FILE = "recents_prefs";
    private static final String ROUTE_PREFS = "recentRoutePrefsString";
    private static final String STOP_PREFS = "recentStopPrefsString";
    private static final String LOCATION_PREFS = "recentLocationPrefsString";
    /**
     * Static flag flipped on every selection and written under the key "boolean", so the stored
     * value alternates from one saved pick to the next within the process.
     */
    private static boolean VALUE = false;

    /**
     * Cap that addRecentsEntry applies to each recents string when a new entry is added.
     */
    private static final int MAX_RECENTS = 3;

    /**
     * Most place results kept from one search; searchComplete adds a placeholder row after them.
     */
    private static final int MAX_LOCATIONS = 15;
    /**
     * addRecentsEntry writes the stored recents with it.
     */
    private static final String JSON_DELIMITER = "<JSON>";
    /**
     * True until the first search runs; while it is true, evaluateData reloads recents instead of
     * showing live results or the no-results text.
     */
    private boolean shouldShowRecents = true;
    /**
     * Lets the first afterTextChanged call pass without an input event; that call is normally the
     * one fired by the setText in onCreate.
     */
    private boolean isFirstVisit = true;

    /**
     * Debounces typing: each change cancels the pending search and afterTextChanged schedules a
     * new one, so only text left untouched for the remote-config delay reaches filterResults.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        // Holds "true" when a change removed more characters than it inserted and "false" when it
        // inserted more. An equal replacement keeps the previous value, which is null before the
        // first change.
        public String isDelete;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: one backspace gives count 0 and before 1, so it counts as a delete; typing
            // one letter gives count 1 and before 0.
            if (count < before) {
                isDelete = "true";
            } else if(count > before) {
                isDelete = "false";
            }
            // The handler is null until the first afterTextChanged, so the earliest change has
            // nothing to cancel.
            if (handler != null) {
                // remove old callbacks if we've since entered new text
                handler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void afterTextChanged(final Editable editable) {

            // The latest length is stored so that the back action in onOptionsItemSelected can
            // report it after the box is gone.
            String searchQueryLength = editable.toString();
            SharedPreferences.Editor prefs = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0).edit();
            prefs.putInt("search_query_length", searchQueryLength.length());
            prefs.apply();

            String eventName = AppUtils.getPrefix() + "_SearchScreen_Input";
            long eventGroupID = AppUtils.getLondonTimeMillis();
            String character_count = String.valueOf(editable.length());

            // Timing is the gap since the previously logged input. It is 0 whenever no earlier
            // time is stored, and the back action resets the stored time to 0.
            if (!isFirstVisit) {
                long intercharacter_timing = 0;
                if (AppUtils.getEnterTime() > 0) {
                    intercharacter_timing = eventGroupID - AppUtils.getEnterTime();
                }
                AppUtils.setEnterTime(eventGroupID);

                Bundle bundle = new Bundle();
                bundle.putLong("event_group_id", AppUtils.getEventGroupId());
                bundle.putLong("search_time", eventGroupID);
                bundle.putString("search_text_count", character_count);
                bundle.putString("is_delete", isDelete);
                bundle.putString("intercharacter_timing", String.valueOf(intercharacter_timing));

                AnalyticsTracker.logFirebaseEvent(eventName, bundle);
            }
            isFirstVisit = false;

            // A new handler is made per change. The callback reads the editable when it fires, so
            // it searches the text as it stands then, and an empty box searches nothing.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editable.length() > 0) {
                        filterResults(editable.toString());
                    }
                }
            }, getDelayForFullSearch());
        }
    };

    /**
     * Reads the debounce delay in milliseconds from remote config and casts it to int. Zero
     * becomes 500, so a value of 300 stays 300 and a value of 0 gives 500.
     */
    private int getDelayForFullSearch() {
        long delayRC = RemoteConfig.getInstance().getLong("location_search_delay");
        delayRC = delayRC == 0 ? 500 : delayRC;
        return (int) delayRC;
    }

    /**
     * Handles the button on the location banner. When no rationale is due and a permanent denial
     * is recorded, it opens this app's settings page for a result; otherwise it shows the system
     * prompt for fine and coarse location.
     */
    public final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(SearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!shouldProvideRationale && PermissionUtils.isPermanentlyDenied(SearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // User has denied with NEVER ASK AGAIN, so open settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            } else {
                // Request permission
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionUtils.isPermanentlyDenied(SearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(SearchActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(SearchActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(TAG, "onActivityResult");

        // Only the return from the settings page is handled. The banner is hidden either way, and
        // a fresh location fetch runs only if fine location is now granted.
        switch (requestCode) {
            case REQUEST_LOCATION_SETTINGS:
                if (getApplicationContext() != null) {
                    locationLayout.setVisibility(View.GONE);
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        requestLocation();
                    }
                }
                break;
        }
    }

    /**
     * Views are looked up before buildData because evaluateData and loadRecents touch the
     * no-results text, the quick headers and the adapter. The text watcher is attached before the
     * initial text is set, so that text starts a search.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Without extras, searchTerm stays null and the mode stays STANDARD.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            searchTerm = args.getString(ARG_SEARCH);
            searchMode = args.getInt(ARG_SEARCH_MODE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        noResults = findViewById(R.id.search_activity_no_results);
        noResults.setVisibility(View.GONE);

        noInternetConnection = findViewById(R.id.search_activity_no_internet);
        // Sets the offline notice only at start; checkNetworkAvailability refreshes it before each
        // place search request.
        if (!AppUtils.isNetworkConnected()) {
            noInternetConnection.setVisibility(View.VISIBLE);
        }

        progressLayout = findViewById(R.id.search_progress_container);
        progressLayout.setVisibility(View.GONE);

        locationLayout = findViewById(R.id.location_layout);

        Button locationButton = findViewById(R.id.location_button);
        locationButton.setOnClickListener(locationClickListener);

        currentLocationLayout = findViewById(R.id.current_location);
        TextView searchText = currentLocationLayout.findViewById(R.id.search_text);
        searchText.setText(getString(R.string.search_current_location));

        ImageView imageView = findViewById(R.id.search_image);
        imageView.setImageResource(R.drawable.ic_geolocate);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);

        // The row reacts only once a position has been fetched; taps before that are ignored.
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLocation != null) {
                    returnWithCurrentLocation(currentLocation);
                }
            }
        });

        quickHeaderRoutes = findViewById(R.id.routes_tv);
        quickHeaderRoutes.setVisibility(View.GONE);

        quickHeaderStops = findViewById(R.id.stops_tv);
        quickHeaderStops.setVisibility(View.GONE);

        resultList = findViewById(R.id.search_results_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // Touching the list hides the keyboard and rechecks the quick headers; returning false
        // lets the list still handle the touch and scroll.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                handleQuickHeaders();
                return false;
            }
        });
        adapter = new SearchAdapter(this, this);
        resultList.setAdapter(adapter);

        sessionToken = AutocompleteSessionToken.newInstance();

        // The guard keeps the singleton from holding this activity twice; onDestroy removes it.
        SearchManager searchManager = SearchManager.getInstance();
        if (!searchManager.listeners.contains(this)) {
            searchManager.listeners.add(this);
        }
        // Fills the lists from recents before any text is set.
        buildData();

        searchTextView = findViewById(R.id.toolbar_edittext);
        searchTextView.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.indicator_colour_dark));
        searchTextView.addTextChangedListener(textWatcher);

        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultList.smoothScrollToPosition(0);
                handleQuickHeaders();
            }
        });

        // The keyboard search key logs a tap event and searches at once, bypassing the debounce.
        // With an empty box it reports the action as unhandled.
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String eventName = AppUtils.getPrefix() + "_SearchScreen_TapSearch";
                    long eventGroupID = AppUtils.getLondonTimeMillis();

                    Bundle bundle = new Bundle();
                    bundle.putLong("event_group_id", AppUtils.getEventGroupId());
                    bundle.putLong("search_time", eventGroupID);

                    AnalyticsTracker.logFirebaseEvent(eventName, bundle);

                    if (searchTextView.getText().length() > 0) {
                        filterResults(searchTextView.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // Setting the text fires the watcher, so a non-empty term from the caller starts a search
        // after the delay.
        if (searchTerm != null) {
            updateSearchText(searchTerm);
        } else {
            updateSearchText("");
        }

        // Runs after the search box is found because it sets the box's hint.
        searchModeSetup();

        // On one maker's devices, matched by the exact lowercase string, the window draws its own
        // status bar background and colours it black.
        if (manufacturer.equals("samsung")) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
    }

    /**
     * Clears the menu before inflating so repeated calls don't stack items, then tints the clear
     * icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem clearItem = menu.findItem(R.id.action_clear);
        clearItem.setIcon(AppUtils.getTintedDrawable(R.drawable.ic_clear));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            // The length is captured before clearing, because setText fires the watcher, which
            // overwrites the stored length.
            String searchText = String.valueOf(searchTextView.getText().length());
            searchTextView.setText("");

            String eventName = AppUtils.getPrefix() + "_SearchScreen_Clear";
            long eventGroupID = AppUtils.getLondonTimeMillis();

            Bundle bundle = new Bundle();
            bundle.putLong("event_group_id", AppUtils.getEventGroupId());
            bundle.putLong("search_time", eventGroupID);
            bundle.putString("search_text_count",searchText);

            AnalyticsTracker.logFirebaseEvent(eventName, bundle);
            return true;
        }
        // Back cancels with no result and resets the stored enter time, so the next visit's first
        // timing starts at zero. The reported length is the last one the watcher stored.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            AppUtils.setEnterTime(0);

            String eventName = AppUtils.getPrefix() + "_SearchScreen_Back";
            SharedPreferences sharePreferences = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
            String searchQueryLength = String.valueOf(sharePreferences.getInt("search_query_length",0));
            long eventGroupID = AppUtils.getLondonTimeMillis();

            Bundle bundle = new Bundle();
            bundle.putLong("event_group_id", AppUtils.getEventGroupId());
            bundle.putLong("search_time", eventGroupID);
            bundle.putString("search_text_count",searchQueryLength);

            AnalyticsTracker.logFirebaseEvent(eventName, bundle);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the banner on every start. Only route-plan mode then tries to get a location, and that
     * attempt may show the banner again.
     */
    @Override
    public void onStart() {
        super.onStart();

        locationLayout.setVisibility(View.GONE);

        if (searchMode == SEARCH_MODE_ROUTE_PLAN) {
            initLocationRequest();
        }
    }

    /**
     * Skips the request once a permanent denial has been recorded in this instance.
     */
    private void initLocationRequest() {
        AppLog.debug(TAG, "initLocationRequest");
        if (!deniedLocationPermanently) {
            requestLocation();
        }
    }

    /**
     * Logs how many searches ran and the current text length, then dispatches on the tapped
     * object's type; each handler saves a recent and finishes the activity.
     */
    @Override
    public void onTappedObject(Object object) {
        Bundle bundle = new Bundle();
        bundle.putInt(ANALYTICS_REQUEST_COUNT_KEY, ANALYTICS_REQUEST_COUNT);
        bundle.putInt(ANALYTICS_CHARACTER_COUNT_KEY, searchTextView.getText().length());
        AnalyticsTracker.logFirebaseEvent(ANALYTICS_SEARCH_SCREEN_REQUEST_COUNT, bundle);

        if (object instanceof BusStop) {
            userSelectedBusStop((BusStop) object);
        } else if (object instanceof RouteChoice) {
            userSelectedBusRoute((RouteChoice) object);
        } else if (object instanceof LocationChoice) {
            userSelectedLocation((LocationChoice) object);
        } else {
            AppLog.error(TAG, "User selected something that we weren't expecting");
        }
    }

    /**
     * Sets the hint for the mode and shows the current-location row only in route-plan mode with
     * fine location granted; an unknown mode changes nothing.
     */
    private void searchModeSetup() {
        switch (searchMode) {
            case SEARCH_MODE_STANDARD:
                searchTextView.setHint(R.string.search_loc_hint);
                currentLocationLayout.setVisibility(View.GONE);
                break;
            case SEARCH_MODE_ROUTE_PLAN:
                searchTextView.setHint(R.string.search_loc_hint_journey);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    currentLocationLayout.setVisibility(View.VISIBLE);
                } else {
                    currentLocationLayout.setVisibility(View.GONE);
                }
                break;
            case SEARCH_MODE_HOME_STOP:
                searchTextView.setHint(R.string.search_loc_hint_stop);
                currentLocationLayout.setVisibility(View.GONE);
                break;
            case SEARCH_MODE_FAVOURITE:
                searchTextView.setHint(R.string.search_loc_hint_fav);
                currentLocationLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Does nothing unless the GPS or network provider is on. With permission it fetches a
     * position. Without it, it prompts only when no rationale is due and no permanent denial is
     * known; otherwise it shows the banner and reruns the mode setup, which hides the
     * current-location row.
     */
    private void requestLocation() {
        AppLog.debug("Location", "requesting location");
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            // check for permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (!shouldProvideRationale && !PermissionUtils.isPermanentlyDenied(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Request permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                    }
                } else {
                    locationLayout.setVisibility(View.VISIBLE);
                    searchModeSetup();
                }
            }
        }
    }

    /**
     * Reads the fused provider's last known position once fine or coarse location is granted. The
     * success callback may run later; it ignores a null position and leaves currentLocation unset.
     */
    private void requestLocationUpdates() {
        AppLog.debug(TAG, "requestLocationUpdates");
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        currentLocation = new CustomPointLocation(getString(R.string.search_current_location), location.getLatitude(), location.getLongitude());
                        currentLocationLayout.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Only the first grant result is checked, and that is fine location because it is listed first
     * in every request. An empty result, as when the prompt is dismissed, logs nothing and changes
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug(TAG, "permission results received");

        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                AnalyticsTracker.trackLocationPermission(this);
                HashMap<String, String> analytics = new HashMap<>();

                if (grantResults.length > 0) {
                    // On grant the banner hides, the mode setup reruns so the current-location row
                    // can appear, and a position is fetched.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        analytics.put("Status", "Granted");
                        locationLayout.setVisibility(View.GONE);
                        searchModeSetup();
                        requestLocation();
                    } else {
                        analytics.put("Status", "Denied");
                        // A denial with no rationale left is treated as permanent, so later starts
                        // stop asking.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(SearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AppLog.debug(TAG, "user has probably denied forever");
                            deniedLocationPermanently = true;
                        }
                    }
                    AnalyticsTracker.logEvent("Location_Permission", analytics);
                }

                break;
        }
    }

    /**
     * Each resume stores a fresh group id under "event_group_id" in the counters preferences, then
     * logs the screen event with the stored referrer, which is empty if none is stored.
     */
    @Override
    public void onResume() {
        super.onResume();

        String eventName = AppUtils.getPrefix() + "_SearchScreen";
        long eventGroupID = AppUtils.getLondonTimeMillis();
        SharedPreferences.Editor prefs = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0).edit();
        prefs.putLong("event_group_id", eventGroupID);
        prefs.apply();

        String referrer = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0).getString("referrer", "");

        Bundle bundle = new Bundle();
        bundle.putLong("event_group_id", eventGroupID);
        bundle.putString("referrer", referrer);

        AnalyticsTracker.logFirebaseEvent(eventName, bundle);
        AnalyticsManager.getInstance().logFirebaseScreenName(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }

    /**
     * Removes the listener so the singleton stops calling back into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        SearchManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Allocates the three lists once per instance; later code only clears and refills them.
     */
    private void buildData() {
        locationChoices = new ArrayList<>();
        routeChoices = new ArrayList<>();
        stopChoices = new ArrayList<>();

        evaluateData();
    }

    private void updateSearchText(String searchText) {
        searchTextView.setText(searchText);
    }

    /**
     * In recents mode it reloads recents and hides the no-results text. Otherwise it shows that
     * text, and logs an event, only when all three lists are empty. In both cases the lists are
     * handed to the adapter, merged, and the quick headers rechecked.
     */
    private void evaluateData() {
        if (shouldShowRecents) {
            loadRecents();
            noResults.setVisibility(View.GONE);
        } else {
            if (locationChoices.isEmpty() && routeChoices.isEmpty() && stopChoices.isEmpty()) {
                noResults.setVisibility(View.VISIBLE);

                String eventName = AppUtils.getPrefix() + "_SearchScreen_NoResults";
                long eventGroupID = AppUtils.getLondonTimeMillis();

                Bundle bundle = new Bundle();
                bundle.putLong("event_group_id", AppUtils.getEventGroupId());
                bundle.putLong("search_time", eventGroupID);

                AnalyticsTracker.logFirebaseEvent(eventName, bundle);
            } else {
                noResults.setVisibility(View.GONE);
            }
        }

        if (adapter != null) {
            adapter.addSearchLocations(locationChoices);
            adapter.addSearchRoutes(routeChoices);
            adapter.addSearchStops(stopChoices);
            adapter.combineResults();
            handleQuickHeaders();
        }
    }

    /**
     * Hides the soft keyboard using the search box's window token and skips the step if the input
     * service is missing.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
        }
    }

    /**
     * Clears place results at once, so stale places vanish at the next evaluateData, then asks
     * SearchManager for places. Terms of two or more characters are sent as typed and an empty
     * term sends nothing. The term length is saved in a separate preferences file.
     */
    private void searchLocation(String searchTerm) {
        locationChoices.clear();
        SharedPreferences sharedPrefs = getApplication().getSharedPreferences("LOCATION_STRING", Context.MODE_PRIVATE);
        sharedPrefs.getInt("LOCATION_LENGTH", 0);

        if (!searchTerm.equals("") && searchTerm.length() > 1) {
            checkNetworkAvailability();
            SearchManager.getInstance().search(searchTerm, searchMode);
        }

        // a single character sends a placeholder query instead of the term
        if (searchTerm.length() == 1) {
            checkNetworkAvailability();
            SearchManager.getInstance().search("--", searchMode);
        }
        SharedPreferences.Editor oldNewPrefs = sharedPrefs.edit();
        oldNewPrefs.putInt("LOCATION_LENGTH", searchTerm.length());
        oldNewPrefs.apply();
    }

    /**
     * Refreshes the offline notice from the current connection state.
     */
    private void checkNetworkAvailability() {
        if (AppUtils.isNetworkConnected()) {
            noInternetConnection.setVisibility(View.GONE);
        } else {
            noInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves recents mode for the rest of this instance and counts the search. Home-stop and
     * favourite modes search only stops and routes; standard, route-plan and unknown modes also
     * search places.
     */
    private void filterResults(String searchTerm) {
        shouldShowRecents = false;
        ANALYTICS_REQUEST_COUNT++;
        switch (searchMode) {
            case SEARCH_MODE_STANDARD:
                searchLocation(searchTerm);
                searchStopsAndRoutes(searchTerm);
                break;
            case SEARCH_MODE_ROUTE_PLAN:
            default:
                searchLocation(searchTerm);
                searchStopsAndRoutes(searchTerm);
                break;
            case SEARCH_MODE_HOME_STOP:
                searchStopsAndRoutes(searchTerm);
                break;
            case SEARCH_MODE_FAVOURITE:
                searchStopsAndRoutes(searchTerm);
                break;
        }
    }

    /**
     * Sends the trimmed term and the session token to the stops-and-routes endpoint on a CommsTask
     * whose handler belongs to SearchManager, then saves the term there. Any failure while
     * building or starting the request is reported to observers as a failed search. A
     * whitespace-only term is not empty, so it is sent trimmed to an empty string.
     */
    private void searchStopsAndRoutes(String searchWord) {
        if (!searchWord.equals("")) {
            AppLog.debug("SessionTokenurl", sessionToken.toString());
            SearchManager searchManager = SearchManager.getInstance();
            String trimmedWord = searchWord.trim();
            String token = sessionToken.toString();
            // Records the mode on the singleton before the request starts.
            searchManager.searchType = searchMode;
            try {
                String url = ApiUrls.INSTANCE.stopsRoutesSearchUrl(trimmedWord, token);
                new CommsTask(searchManager.stopHandler).execute(url);
                searchManager.saveStopTerm(trimmedWord);
            } catch (Exception e) {
                e.printStackTrace();
                searchManager.notifyObservers(0, Boolean.FALSE);
            }
        }
    }

    /**
     * Splits a stored recents string. The delimiter has no regex metacharacters, so it matches
     * literally. An empty string yields one empty piece, which callers skip by checking its
     * length.
     */
    private ArrayList<String> loadListFromRecentsArray(String jsonString) {
        String[] items = jsonString.split(JSON_DELIMITER);

        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Rebuilds the lists from stored recents: stops always, places except in home-stop and
     * favourite modes, and routes only in standard and favourite modes; lists not covered are left
     * as they are. Entries that are not valid JSON are logged and skipped.
     */
    private void loadRecents() {
        final String EMPTY_STRING = "";

        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        ArrayList<String> recentStops = loadListFromRecentsArray(prefs.getString(STOP_PREFS, EMPTY_STRING));

        // Walks backwards so that removing an entry doesn't shift the entries still to be checked.
        for (int i = recentStops.size() - 1; i >= 0; i--) {
            if (recentStops.get(i).length() == 0 || recentStops.get(i).equals("")) {
                recentStops.remove(i);
            }
        }
        stopChoices.clear();
        for (String stopData : recentStops) {
            if (stopData.length() > 0) {
                try {
                    JSONObject json = new JSONObject(stopData);

                    // The coordinates are stored as strings, so they are parsed back to doubles
                    // here.
                    stopChoices.add(new BusStop(json.optString("atcoId"), Double.parseDouble(json.optString("lat")), Double.parseDouble(json.optString("lng")), json.optString("stop_name"), json.optString("indicator")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (searchMode != SEARCH_MODE_HOME_STOP && searchMode != SEARCH_MODE_FAVOURITE) {
            locationChoices.clear();

            ArrayList<String> recentLocations = loadListFromRecentsArray(prefs.getString(LOCATION_PREFS, EMPTY_STRING));
            noOfRecentLocations = recentLocations.size();

            for (String locationData : recentLocations) {
                if (locationData.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(locationData);

                        locationChoices.add(new LocationChoice(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Route-plan and home-stop modes fall outside this switch and get no route recents.
        switch (searchMode) {
            case SEARCH_MODE_STANDARD:
            case SEARCH_MODE_FAVOURITE:
                routeChoices.clear();

                final ArrayList<String> recentRoutes = loadListFromRecentsArray(prefs.getString(ROUTE_PREFS, EMPTY_STRING));
                for (String routeData : recentRoutes) {
                    if (routeData.length() > 0) {
                        try {
                            JSONObject json = new JSONObject(routeData);

                            routeChoices.add(new RouteChoice(json.optString("route_number"), json.optString("route_origin"),
                                    json.optString("route_destination"), json.optString("route_mxdId"),
                                    json.optBoolean(SEARCH_ROUTE_HAS_SAME_DESTINATION)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        // The quick headers start hidden when recents are shown; handleQuickHeaders may show them
        // later.
        quickHeaderRoutes.setVisibility(View.GONE);
        quickHeaderStops.setVisibility(View.GONE);
    }

    /**
     * Acts only on success and reads the singleton's latest result. A null stop or route list
     * clears that list without re-evaluating, and a failed search changes nothing.
     */
    @Override
    public void searchComplete(boolean result) {
        AppLog.info(TAG, "search complete success[" + result + "]");
        if (result) {
            SearchResult searchResults = SearchManager.getInstance().searchResult;
            // location results also refresh stops and routes, stop results also refresh routes
            switch (searchResults.searchType) {
                case 2:
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);

                    //get search results
                    ArrayList<LocationChoice> newLocationChoices = searchResults.locationData;

                    //reset and repopulate
                    locationChoices.clear();
                    // Example: 20 places give the first 15 plus the placeholder row, 16 rows in
                    // all; 5 places give 6 rows; no places give no placeholder.
                    if (newLocationChoices.size() != 0 && newLocationChoices.size() > MAX_LOCATIONS) {
                        //Cap number of location results at 15
                        for (int i = 0; i < MAX_LOCATIONS; i++) {
                            locationChoices.add(newLocationChoices.get(i));
                        }
                        locationChoices.add(new LocationChoice(getString(R.string.google_search_placeholder), 0.0, 0.0, getString(R.string.google_search_placeholder)));
                        evaluateData();
                    } else if (newLocationChoices.size() != 0 && newLocationChoices.size() <= MAX_LOCATIONS) {
                        locationChoices.addAll(newLocationChoices);
                        locationChoices.add(new LocationChoice(getString(R.string.google_search_placeholder), 0.0, 0.0, getString(R.string.google_search_placeholder)));
                        evaluateData();
                    } else {
                        evaluateData();
                    }
                case 1:
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);

                    //get search results
                    ArrayList<BusStop> newBusStops = searchResults.stopData;

                    if (newBusStops != null) {
                        stopChoices.clear();
                        stopChoices.addAll(newBusStops);

                        evaluateData();
                    } else {
                        stopChoices.clear();
                    }
                case 3:
                    //hide progress bar
                    progressLayout.setVisibility(View.GONE);

                    //get search results
                    ArrayList<RouteChoice> newRouteChoices = searchResults.routeData;

                    if (newRouteChoices != null) {
                        routeChoices.clear();
                        routeChoices.addAll(newRouteChoices);

                        evaluateData();
                    } else {
                        routeChoices.clear();
                    }
                    break;
            }
        }
    }

    /**
     * Saves the stop as a JSON recent with the same keys loadRecents reads, then finishes with
     * type 1 and the stop's code, position, name and indicator.
     */
    private void userSelectedBusStop(BusStop stop) {
        AppLog.info(TAG, "select stop");
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        //load current shared preferences
        String oldStops = prefs.getString(STOP_PREFS, "");

        //create JSON of stop
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("atcoId", stop.atcoId);
            // Coordinates are stored as strings to match the parsing in loadRecents.
            obj.put("lat", String.valueOf(stop.latitude));
            obj.put("lng", String.valueOf(stop.longitude));
            obj.put("stop_name", stop.name);
            obj.put("indicator", stop.indicator);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }
        AppLog.debug(TAG, "Saving bus: " + obj);

        //add a new recent to the start of the current list
        if (obj != null) {
            // If building the JSON failed, the recents string stays unchanged but is still written
            // back.
            oldStops = addRecentsEntry(oldStops, obj.toString());
        }

        final SharedPreferences.Editor prefsEdit = prefs.edit();

        //save new recents into shared preferences
        prefsEdit.putString(STOP_PREFS, oldStops);
        VALUE = !VALUE;
        prefsEdit.putBoolean("boolean", VALUE);
        prefsEdit.apply();

        HashMap<String, String> params = new HashMap<>();
        params.put("Stop", stop.atcoId);
        AnalyticsTracker.logEvent("Searched_Stop", params);

        dismissKeyboard();

        //return with stop params
        final Intent intent = new Intent();
        intent.putExtra(SEARCH_ATCO, stop.atcoId);
        intent.putExtra(SEARCH_LAT, stop.latitude);
        intent.putExtra(SEARCH_LON, stop.longitude);
        intent.putExtra(SEARCH_NAME, stop.name);
        intent.putExtra(SEARCH_INDICATOR, stop.indicator);
        intent.putExtra(SEARCH_TYPE, 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Follows the same steps as for stops: stores a route recent under the keys loadRecents reads,
     * then finishes with type 2, route id, number, origin and destination. The same-destination
     * flag is saved but not returned.
     */
    private void userSelectedBusRoute(RouteChoice routeChoice) {
        AppLog.info(TAG, "select route");
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        //load current shared preferences
        String oldRoutes = prefs.getString(ROUTE_PREFS, "");

        //create JSON of route
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("route_number", routeChoice.routeNumber);
            obj.put("route_origin", routeChoice.origin);
            obj.put("route_destination", routeChoice.destination);
            obj.put("route_mxdId", routeChoice.mxdId);
            obj.put("has_same_destination", routeChoice.hasSameDestination);
        } catch (JSONException e) {
            obj = null;
        }

        //add a new recent to the start of the current list
        if (obj != null) {
            oldRoutes = addRecentsEntry(oldRoutes, obj.toString());
        }

        final SharedPreferences.Editor prefsEdit = prefs.edit();

        //save new recents into shared preferences
        prefsEdit.putString(ROUTE_PREFS, oldRoutes);
        VALUE = !VALUE;
        prefsEdit.putBoolean("boolean", VALUE);
        prefsEdit.apply();

        HashMap<String, String> params = new HashMap<>();
        params.put("Route", routeChoice.mxdId);
        AnalyticsTracker.logEvent("Searched_Route", params);

        dismissKeyboard();

        //return with route params
        final Intent intent = new Intent();
        intent.putExtra(SEARCH_ROUTE_MXD_ID, routeChoice.mxdId);
        intent.putExtra(SEARCH_NAME, routeChoice.routeNumber);
        intent.putExtra(SEARCH_ROUTE_ORIGIN, routeChoice.origin);
        intent.putExtra(SEARCH_ROUTE_DESTINATION, routeChoice.destination);
        intent.putExtra(SEARCH_TYPE, 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the place as a JSON recent and returns it through returnWithLocation with type 3.
     */
    private void userSelectedLocation(LocationChoice locationChoice) {
        AppLog.info(TAG, "select location");
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        //load current shared preferences
        String oldLocations = prefs.getString(LOCATION_PREFS, "");

        JSONObject resultsJson = new JSONObject();

        //convert location object into JSONObject version
        try {
            // These keys form the JSON object that loadRecents later passes back to the
            // LocationChoice(JSONObject) constructor.
            resultsJson.put("placeId", locationChoice.placeId);
            resultsJson.put("name", locationChoice.name);
            resultsJson.put("shortName", locationChoice.friendlyName);
            resultsJson.put("lat", String.valueOf(locationChoice.latitude));
            resultsJson.put("lon", String.valueOf(locationChoice.longitude));
        } catch (JSONException e) {
            resultsJson = null;
        }

        //add a new recent to the start of the current list
        if (resultsJson != null) {
            oldLocations = addRecentsEntry(oldLocations, resultsJson.toString());
        }

        final SharedPreferences.Editor prefsEdit = prefs.edit();

        //save new recents into shared preferences
        prefsEdit.putString(LOCATION_PREFS, oldLocations);
        VALUE = !VALUE;
        prefsEdit.putBoolean("boolean", VALUE);
        prefsEdit.apply();

        HashMap<String, String> params = new HashMap<>();
        params.put("Location", locationChoice.name);
        AnalyticsTracker.logEvent("Searched_Location", params);

        dismissKeyboard();

        returnWithLocation(locationChoice);
    }

    /**
     * Returns the fetched position as type 4 with only its name and coordinates; nothing is saved
     * to recents.
     */
    private void returnWithCurrentLocation(CustomPointLocation location) {
        final Intent intent = new Intent();
        intent.putExtra(SEARCH_NAME, location.name);
        intent.putExtra(SEARCH_LAT, location.latitude);
        intent.putExtra(SEARCH_LON, location.longitude);
        intent.putExtra(SEARCH_TYPE, 4);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns a place as type 3 with its name, short name, place id and coordinates.
     */
    private void returnWithLocation(LocationChoice location) {
        final Intent intent = new Intent();
        intent.putExtra(SEARCH_NAME, location.name);
        intent.putExtra(SEARCH_FRIENDLY_NAME, location.friendlyName);
        intent.putExtra(SEARCH_PLACE_ID, location.placeId);
        intent.putExtra(SEARCH_LAT, location.latitude);
        intent.putExtra(SEARCH_LON, location.longitude);
        intent.putExtra(SEARCH_TYPE, 3);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Prepends newEntry to a delimiter-joined recents string. A null or empty entry returns the
     * string unchanged, and an empty string becomes just the entry. An entry already present,
     * compared as exact text, stays where it is rather than moving to the front.
     */
    private String addRecentsEntry(String currentRecentsJSON, String newEntry) {
        if (newEntry == null || newEntry.length() == 0) {
            return currentRecentsJSON;
        }
        if (currentRecentsJSON.length() > 0) {
            String[] allRecents = currentRecentsJSON.split(JSON_DELIMITER);

            boolean alreadyPresent = false;

            for (String allRecent : allRecents) {
                if (allRecent != null && allRecent.equals(newEntry)) {
                    alreadyPresent = true;
                    break;
                }
            }

            if (!alreadyPresent) {
                // remove last recent if there are max entries or more
                if (allRecents.length >= MAX_RECENTS) {
                    String[] recents = new String[MAX_RECENTS - 1];

                    // copy the newest MAX_RECENTS - 1 items from the start of allRecents
                    for (int i = 0; i < recents.length; i++) {
                        recents[i] = allRecents[i];
                    }

                    // build new string
                    StringBuilder newRecentsJSON = new StringBuilder();
                    for (int i = 0; i < recents.length; i++) {
                        newRecentsJSON.append(recents[i]);
                        newRecentsJSON.append(JSON_DELIMITER);
                    }

                    if (recents.length != 0) {
                        int numOfCharsToRemove = 6;
                        newRecentsJSON.substring(0, newRecentsJSON.length() - numOfCharsToRemove);
                    }

                    // update currentRecentsJSON
                    currentRecentsJSON = newRecentsJSON.toString();
                }

                // add new recent to start of list
                currentRecentsJSON = newEntry + JSON_DELIMITER + currentRecentsJSON;
            }
        } else {
            // no recents - just set as newEntry
            currentRecentsJSON = newEntry;
        }

        return currentRecentsJSON;
    }

    /**
     * Waits 100 ms so the list has laid out. It then shows the stops or routes shortcut header
     * when that kind has results and its section header lies below the last fully visible row.
     * More than four places always hide the stops shortcut.
     */
    private void handleQuickHeaders() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) resultList.getLayoutManager();
        if (layoutManager != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (stopChoices.size() > 0 && lastVisibleItem < adapter.getSearchStopsHeaderPosition()) {
                        quickHeaderStops.setVisibility(View.VISIBLE);
                    } else {
                        quickHeaderStops.setVisibility(View.GONE);
                    }

                    if (routeChoices.size() > 0 && lastVisibleItem < adapter.getSearchRoutesHeaderPosition()) {
                        quickHeaderRoutes.setVisibility(View.VISIBLE);
                    } else {
                        quickHeaderRoutes.setVisibility(View.GONE);
                    }

                    if (locationChoices.size() > 4) {
                        quickHeaderStops.setVisibility(View.GONE);
                    }
                }
            }, 100L);
        }
    }

    /**
     * Hides the keyboard and both shortcut headers, then scrolls to two past the recent-location
     * count from loadRecents; live searches don't update that count.
     */
    public void scrollToRoutes(View view) {
        dismissKeyboard();

        quickHeaderRoutes.setVisibility(View.GONE);
        quickHeaderStops.setVisibility(View.GONE);

        SearchManager.getInstance();
        resultList.smoothScrollToPosition(noOfRecentLocations + 2);
    }

    /**
     * Hides the keyboard and both shortcut headers, then scrolls to the adapter's last row.
     */
    public void scrollToStops(View view) {
        dismissKeyboard();

        quickHeaderStops.setVisibility(View.GONE);
        quickHeaderRoutes.setVisibility(View.GONE);
        resultList.smoothScrollToPosition(adapter.getItemCount() - 1);
    }
}
