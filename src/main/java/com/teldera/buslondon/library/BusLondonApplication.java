/*
 * Sets up process-wide services at app start and tracks whether the app is in the foreground.
 * onCreate fills shared singletons (session tracker, health-check reporter, analytics) and applies
 * a stored analytics opt-out. It keeps the rating-prompt preferences in step with the installed
 * version, runs a one-time favourites sync and restores saved favourites into FavouriteManager. It
 * then registers lifecycle callbacks and receivers and fetches remote config before adverts are
 * initialised. Background state lives in the static lifecycleState and inBackground: callbacks
 * record the latest activity event, onTrimMemory and screen-off mark the app as backgrounded, and
 * the next resume reports the return.
 */
package com.teldera.buslondon.library;

import app.utils.ApiUrls;
import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.SessionTracker;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.healthcheck.HealthCheckReporter;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.AdvertManager;
import com.teldera.buslondon.library.managers.ApiCallbacks;
import com.teldera.buslondon.library.managers.BeaconCampaignManager;
import com.teldera.buslondon.library.managers.FavouriteManager;
import com.teldera.buslondon.library.managers.HomeStopCallback;
import com.teldera.buslondon.library.managers.HomeStopStorage;

import analytics.Analytics;

import config.RemoteConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import models.FavouriteJourney;
import models.FavouriteRoute;
import models.FavouriteStop;

import teldera.co.uk.datacollection.WifiReceiver;

/**
 * Custom Application class for Bus London. Initialises 3rd party services and other global objects.
 */
public class BusLondonApplication extends Application implements android.app.Application.ActivityLifecycleCallbacks, OnMapsSdkInitializedCallback {

    /**
     * Assigned first thing in onCreate; getAppContext and the favourites code dereference it, so
     * calling them before the application is created throws a NullPointerException.
     */
    public static BusLondonApplication instance;
    public Handler mainHandler;

    /**
     * Name of the most recent activity callback: Create, Start, Resume, Pause, Stop or Destroy.
     * onTrimMemory only treats the app as backgrounded when this reads Stop; the empty start value
     * never matches.
     */
    public static String lifecycleState = "";
    /**
     * Set true by onTrimMemory and by a screen-off broadcast, cleared by activity create, resume
     * and destroy; onActivityResumed reports a foreground return only when it finds this true.
     */
    public static boolean inBackground;
    /**
     * Kept so onActivityDestroyed can unregister the same instance that onCreate registered.
     */
    public ScreenOffReceiver screenOffReceiver;


    /**
     * Returns the application context through the static instance, so it needs onCreate to have
     * run.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Does nothing once the user has actioned the rating prompt; otherwise zeroes the prompt
     * counters, clears the seen and dismissed flags and restarts the session date at the current
     * time. onCreate calls it when the installed version code rises, so each upgrade gives a
     * not-yet-actioned user a fresh prompt cycle.
     */
    public final void resetRatingPrompt() {
        SharedPreferences preferences = getAppContext().getSharedPreferences("AppRatingPreferences", 0);
        if (!preferences.getBoolean("hasActionedRating", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ratingPromptSessionCount", 0);
            editor.putInt("numberIntermediateSessions", 0);
            editor.putInt("numberOverallRatingShows", 0);
            editor.putLong("ratingPromptSessionDate", new Date().getTime());
            editor.putBoolean("hasSeenFullRatingFlow", false);
            editor.putBoolean("hasSeenInitialRating", false);
            editor.putBoolean("stepTwoHasBeenSeen", false);
            editor.putBoolean("hasDismissedIAPRating", false);
            editor.apply();
        }
    }

    /**
     * Marks the app as foreground without telling SessionTracker; only onActivityResumed reports a
     * foreground return.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        inBackground = false;
        lifecycleState = "Create";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        inBackground = false;
        lifecycleState = "Destroy";

        // After HomeActivity is destroyed other than for a configuration change, no lifecycle
        // callbacks or screen-off events are tracked until onCreate runs again in a new process.
        if (activity instanceof HomeActivity && !activity.isChangingConfigurations()) { // Only using the first launch activity for the background check
            // Unregister receiver
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
            // Removing the callbacks here also stops this method being called again, so the
            // receiver is never unregistered twice, which would throw IllegalArgumentException.
            unregisterActivityLifecycleCallbacks(this);

            // A lasting destroy of HomeActivity is reported as the app going to the background.
            SessionTracker tracker = SessionTracker.getInstance();
            tracker.onAppBackground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleState = "Pause";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: the screen turns off and the receiver sets inBackground; when the user comes
        // back this resume reports onAppForeground once, and clearing the flag below means later
        // resumes do not report again.
        if (inBackground) {
            AppLog.log("BusLondonApplication", "app in foreground");

            SessionTracker tracker = SessionTracker.getInstance();
            tracker.onAppForeground();
        }
        inBackground = false;

        lifecycleState = "Resume";
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleState = "Start";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Checked in onTrimMemory to detect that the app went to the background
        lifecycleState = "Stop";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because getAppContext and the favourites code below read
        // the static instance.
        instance = this;
        mainHandler = new Handler();

        new Timer();

        // Asks for the latest map renderer; the SDK reports the renderer actually chosen through
        // onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        RemoteConfig.defaultsResId = R.xml.remote_config_defaults;

        // enable firebase crash reporting
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Create session and add to other classes who require it
        SessionTracker sessionTracker = SessionTracker.getInstance();
        AppLog.log("a2.c", "setContext");

        HealthCheckReporter healthCheckReporter = HealthCheckReporter.getInstance();
        // The reporter holds the application only through a WeakReference; its user agent comes
        // from AppUtils.
        healthCheckReporter.contextRef = new WeakReference<>(this);
        HealthCheckReporter.getInstance().userAgent = AppUtils.getUserAgent();
        // The same SessionTracker singleton receives analytics traffic events.
        Analytics.trafficListener = sessionTracker;

        // getInstance returns the same tracker as above; app name and health-check app key are
        // both buslondon.
        SessionTracker appNameTracker = SessionTracker.getInstance();
        AppLog.log("a2.c", "setAppName");
        appNameTracker.appName = "buslondon";
        HealthCheckReporter.getInstance().appKey = "buslondon";

        AppLog.log("a2.c", "sendHealthcheck? setup not complete");

        // Start analytics
        int trackerMode = AnalyticsTracker.mode;
        AppLog.log("a", "startAnalytics");
        AnalyticsManager.getInstance().enableDebug();
        // Firebase is initialised before Flurry and before the app_open event below is logged;
        // both carry the app name as item_name.
        AnalyticsManager.getInstance().initFirebase(this);
        HashMap<String, String> flurryParams = new HashMap<>();
        flurryParams.put("item_name", getString(R.string.app_name));
        String flurryKey = getString(R.string.flurry_key);
        AnalyticsManager.getInstance().initFlurry(this, flurryKey, flurryParams);
        Bundle openBundle = new Bundle();
        openBundle.putString("item_name", getString(R.string.app_name));
        AnalyticsManager.getInstance().logEventToFirebase("app_open", openBundle);

        // Apply a stored analytics opt-out and clear the stored flag
        if (!getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("AnalyticsEnabled", true)) {
            // Removing the key makes getBoolean fall back to true, so later launches skip this
            // branch and do not call optUserOut again unless false is stored once more.
            AnalyticsManager.getInstance().optUserOut(this);

            SharedPreferences.Editor editor = getSharedPreferences("Analytics", MODE_PRIVATE).edit();
            editor.remove("AnalyticsEnabled");
            editor.apply();
        }

        // set date marker for when rating prompt checks first happen
        SharedPreferences prefs = getSharedPreferences("AppRatingPreferences", 0);
        // getLong returns 0 when the key was never written, so the date is set only on first
        // launch; resetRatingPrompt may overwrite it later.
        if (prefs.getLong("ratingPromptSessionDate", 0) == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("ratingPromptSessionDate", new Date().getTime());
            editor.apply();
        }

        // Reset rating prompt flags if changed to newer version
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            SharedPreferences p = getSharedPreferences("BTL-Preferences", 0);
            // Defaults to -1, so a first install (any version code of 0 or more) also counts as an
            // upgrade.
            int lastAppVersion = p.getInt("AppVersion", -1);

            // Example: stored 41 and installed 42 resets the prompt and stores 42; a later launch
            // of 42, or a downgrade to 40, changes nothing.
            if (versionCode > lastAppVersion) {
                resetRatingPrompt();

                SharedPreferences.Editor editor = p.edit();
                editor.putInt("AppVersion", versionCode);
                editor.apply();
            }

        } catch (Exception e) {
            // A failed package lookup skips the version check; startup goes on.
            e.printStackTrace();
        }

        // Synchronise stored favourites with the server once, then mark the old storage as removed
        ApiCallbacks apiCallbacks = ApiCallbacks.getInstance();
        // The flag is written at the end of this block as soon as the requests are started, not
        // when they finish, so this sync runs at most once per install even if a request fails.
        if (!instance.getSharedPreferences("DatabaseRemovalManager", 0).getBoolean("DatabaseRemovedKey", false)) {
            String storedStops = instance.getSharedPreferences("FavouriteManager", 0).getString("FavouriteStopList", null);
            if (storedStops != null) {
                try {
                    JSONArray array = new JSONArray(storedStops);
                    // Builds a comma list with a trailing comma: stop ids A and B give "A,B,".
                    StringBuilder builder = new StringBuilder("");
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object entry makes optJSONObject return null and this call throw;
                        // the catch then drops the whole stops request, but the routes step still
                        // runs.
                        builder.append(array.optJSONObject(i).optString("stop-id"));
                        builder.append(",");
                    }
                    // The response is handled by the shared ApiCallbacks stops callback.
                    new CommsTask(apiCallbacks.stopsCallback).execute(ApiUrls.INSTANCE.stopCodeSearchUrl(builder.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String storedRoutes = instance.getSharedPreferences("FavouriteManager", 0).getString("FavouriteRouteList", null);
            if (storedRoutes != null) {
                try {
                    JSONArray array = new JSONArray(storedRoutes);
                    StringBuilder builder = new StringBuilder("");
                    for (int i = 0; i < array.length(); i++) {
                        builder.append(array.optJSONObject(i).optString("routeNumber"));
                        builder.append(",");
                    }
                    CommsTask routesTask = new CommsTask(apiCallbacks.routesCallback);
                    ApiUrls apiUrls = ApiUrls.INSTANCE;
                    String routeIds = builder.toString();
                    // URL is the API base URL, the route_ids string resource filled with the comma
                    // list, then ApiUrls.extraParams.
                    routesTask.execute(apiUrls.getBaseUrl() + getAppContext().getString(R.string.route_ids, routeIds) + ApiUrls.extraParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The home stop is looked up by its stop-id through the same stop-code search used for
            // favourite stops, with its own HomeStopCallback.
            if (HomeStopStorage.hasHomeStop()) {
                String storedHomeStop = instance.getSharedPreferences("HomeStopManager", 0).getString("HomeStop", null);
                try {
                    String stopId = new JSONObject(storedHomeStop).optString("stop-id");
                    HomeStopCallback homeStopCallback = new HomeStopCallback();
                    CommsTask homeStopTask = new CommsTask(homeStopCallback);
                    String url = ApiUrls.INSTANCE.stopCodeSearchUrl(stopId);
                    AppLog.log("HomeStopManager", url);
                    homeStopTask.execute(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            instance.getSharedPreferences("DatabaseRemovalManager", 0).edit().putBoolean("DatabaseRemovedKey", true).apply();
        }

        // The three lists below are restored in separate try blocks, so a missing or malformed
        // stops list does not prevent routes or journeys from loading.
        FavouriteManager favouriteManager = FavouriteManager.getInstance();

        // Restore favourite stops
        try {
            String storedStops = instance.getSharedPreferences("FavouriteManager", 0).getString("FavouriteStopList", null);
            // new JSONArray cannot parse a null preference, so with nothing stored the catch
            // leaves favouriteManager.stops untouched.
            JSONArray array = new JSONArray(storedStops);
            ArrayList<FavouriteStop> stops = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // JSON keys come from string resources, so renaming one of those resources changes
                // which field is read; optString returns an empty string for a missing key.
                String atco = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_stop_atco));
                String name = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_stop_name));
                String indicator = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_stop_indicator));
                String customName = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_custom_name));
                stops.add(new FavouriteStop(atco, name, indicator, customName));
            }
            // Assigned only after every entry parsed, so a failure partway never publishes a
            // partial list.
            favouriteManager.stops = stops;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restore favourite routes
        try {
            String storedRoutes = instance.getSharedPreferences("FavouriteManager", 0).getString("FavouriteRouteList", null);
            JSONArray array = new JSONArray(storedRoutes);
            ArrayList<FavouriteRoute> routes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String mxdId = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_route_mxd_id));
                String number = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_route_number));
                String fromOrigin = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_route_from_origin));
                String towardsDestination = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_route_towards_destination));
                boolean hasSameDestination = array.optJSONObject(i)
                        .optBoolean(getAppContext().getString(R.string.fav_route_has_same_destination));
                String customName = array.optJSONObject(i).optString(getAppContext().getString(R.string.fav_custom_name));
                routes.add(new FavouriteRoute(mxdId, number, fromOrigin, towardsDestination, hasSameDestination, customName));
            }
            favouriteManager.routes = routes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restore favourite journeys
        try {
            String storedJourneys = instance.getSharedPreferences("FavouriteManager", 0).getString("FavouriteJourneyList", null);
            JSONArray array = new JSONArray(storedJourneys);
            ArrayList<FavouriteJourney> journeys = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each journey object is handed whole to the FavouriteJourney constructor.
                journeys.add(new FavouriteJourney(array.optJSONObject(i)));
            }
            favouriteManager.journeys = journeys;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Light until HomeActivity applies the theme saved under More -> Theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Register activity lifecycle callbacks
        registerActivityLifecycleCallbacks(this);

        // Register screen off receiver
        screenOffReceiver = new ScreenOffReceiver();
        // ACTION_SCREEN_OFF is only delivered to receivers registered at runtime, so it is
        // registered here rather than in the manifest.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // The data collection's Wi-Fi receiver: since Android 8 a manifest receiver no longer gets this broadcast
        registerReceiver(new WifiReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // Fetch remote config, then set up adverts
        final Context applicationContext = getApplicationContext();
        boolean adsEnabled = AdvertManager.adsEnabled;
        // AdvertManager.initialise is passed as the fetch's callback, so advert setup waits for
        // the fetch instead of running at once; the final local lets the lambda capture the
        // context.
        RemoteConfig.getInstance().fetch(() -> AdvertManager.initialise(applicationContext));

        // Start the beacon SDK: once authenticated, BeaconCampaignManager schedules the daily
        // campaign sync, starts trigger monitoring and syncs
        BeaconCampaignManager.getInstance().authenticate(this, getString(R.string.tappoint_sdk_app_key));
    }

    /**
     * Only logs which renderer the Maps SDK chose; other enum values fall through the switch
     * unlogged.
     */
    @Override
    public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                AppLog.log("BusLondonApplication", "The latest version of the map renderer is used.");
                break;
            case LEGACY:
                AppLog.log("BusLondonApplication", "The legacy version of the map renderer is used.");
                break;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Example: the user presses Home, the last activity stops and sets Stop, then the system
        // trims memory and this branch reports background; a trim while an activity is resumed is
        // ignored. Each trim while the state stays Stop reports again, since inBackground is not
        // checked.
        if (lifecycleState.equals("Stop")) {
            // Memory trimmed after the last activity stopped: treat the app as backgrounded
            inBackground = true;
            AppLog.log("BusLondonApplication", "app in background");

            SessionTracker tracker = SessionTracker.getInstance();
            tracker.onAppBackground();
        }

        super.onTrimMemory(level);
    }

    /**
     * Inner receiver registered in onCreate; a screen-off counts as backgrounding whatever
     * lifecycleState holds, so the next resumed activity reports a foreground return.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            inBackground = true;
            AppLog.log("BusLondonApplication", "app in background");

            SessionTracker tracker = SessionTracker.getInstance();
            tracker.onAppBackground();
        }
    }
}
