/*
 * Runs the app's main screen: a bottom navigation bar whose tabs swap fragments into one
 * container, a toolbar, and a banner and interstitial advert area. onCreate sets up billing, the
 * notification channel and push settings, the ad listeners and the view model that holds bar
 * sizes. It then reads the launch intent, shows the nearby screen and finally handles any deep
 * link on top of it. fragmentStack holds fragment tags next to the FragmentManager back stack so
 * getAttachedFragment can find the top screen; addFragment, replaceFragment, both clear methods
 * and onBackPressed change the two together. Ads are checked on create, on start and when ad
 * config reports ready; interstitial refresh is armed on resume and its timer is cancelled on
 * pause and destroy.
 */
package com.teldera.buslondon.library;

import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.ApiUrls;
import app.utils.NotificationInitializer;
import app.utils.NotificationRegistrar;
import app.utils.RateHelper;
import app.utils.SessionTracker;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import ads.interstitial.CampaignCheckThread;
import ads.interstitial.DebugLog;
import ads.interstitial.InterstitialController;
import ads.interstitial.InterstitialListener;
import ads.interstitial.InterstitialRefresher;

import analytics.Analytics;
import app.billing.BillingManager;
import config.RemoteConfig;
import config.BillingHelper;
import analytics.AnalyticsTracker;
import app.model.LocationChoice;
import app.location.OnboardingPrefs;
import app.notifications.NotificationCallbacks;
import app.notifications.NotificationConfig;

import com.android.billingclient.api.Purchase;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvovio.advertising.AdSettings;
import com.melvovio.advertising.MelvovioBanner;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.healthcheck.HealthCheckReporter;
import com.melvovio.notifications.TokenRegistrar;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.AdvertManager;
import com.teldera.buslondon.library.onboarding.OnboardingActivity;
import com.teldera.buslondon.library.onboarding.updates.OnboardingUpdatesActivity;
import com.teldera.buslondon.library.onboarding.updates.OnboardingUpdatesManager;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;
import com.teldera.buslondon.library.subscription.SubscriptionViewModel;
import com.teldera.buslondon.library.ui.BaseFragment;
import com.teldera.buslondon.library.ui.BookmarksBaseFragment;
import com.teldera.buslondon.library.ui.MoreFragment;
import com.teldera.buslondon.library.ui.NearbyFragment;
import com.teldera.buslondon.library.ui.NotificationUrlFragment;
import com.teldera.buslondon.library.ui.OysterWebViewFragment;
import com.teldera.buslondon.library.ui.RoutePlanFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Listens for ad removal, ad readiness, banner and interstitial events. The banner and
 * interstitial callbacks only log, onAdsReady re-runs checkAds, and onAdsRemoved hides the ad
 * area.
 */
public class HomeActivity extends AppCompatActivity
        implements AdvertManager.AdsRemovedListener, MelvovioBanner.BannerListener, AdvertManager.AdsReadyListener,
        InterstitialListener {
    public static final int ACTIVITY_REQUEST_IAB_PURCHASE_FLOW = 10001;

    public final static int ACTIVITY_REQUEST_SEARCH = 10002;
    private static final String THEME_PREF_NAME = "AppTheme";
    private static final String ANALYTIC_USER_PROP_PURCHASE_STATE = "Paid_State";
    public static final String TAG = "HomeActivity";
    public static boolean userDoesNotWantToUseLocation = false;
    public BottomNavigationView bottomNavigationView;
    /**
     * Tags of the fragments added to the container, in order, so the top entry names the visible
     * screen for getAttachedFragment and peekFragment. Every path that pushes or pops a back stack
     * entry also pushes or pops a tag here.
     */
    public Stack<String> fragmentStack = new Stack<>();
    public BillingManager.PurchaseListener billingInterface;
    public FragmentManager.OnBackStackChangedListener backstackListener;
    public Toolbar mToolbar;
    /**
     * Incremented after each committed transaction, so back stack entries get distinct names "0",
     * "1", "2" and so on.
     */
    private int fragmentNameTracker = 0;
    private CharSequence mTitle;
    private RelativeLayout mainLayout;
    private SubscriptionViewModel subscriptionSizeViewModel;
    private String manufacturer;

    /**
     * Set by handleIntents from the data of a nearby launch action, parsed into customLocation in
     * onCreate, and set back to null when the Nearby tab uses the location.
     */
    private String geoLaunchString = null;

    /**
     * Starts true and is set to false by the first checkAds call.
     */
    private boolean hasInitialisedAdCheck = true;

    /**
     * Set after onCreate counts the session, so the onStart that follows the same launch skips a
     * second count.
     */
    private boolean sessionCountedInCreate = false;

    /**
     * Location from a geo launch. The Nearby tab uses it once and then clears it.
     */
    private Location customLocation;
    /**
     * Set by clearBackStackToRoot so the back stack listener ignores the next change notification.
     */
    private boolean backStackClearFlag = false;

    /**
     * Banner in the ad holder, created at most once per activity by setupAdvertising and taken out
     * of the app-wide ad settings listeners in onDestroy.
     */
    private MelvovioBanner melvovioBanner;

    //interstitial variables------------Start
    private InterstitialRefresher interstitialRefreshManager = new InterstitialRefresher();
    /**
     * Remote config keys that turn interstitial refresh on and set its interval in seconds.
     */
    private static final String INTERSTITIAL_REFRESH_ENABLED = "ad_interstitial_refresh_enabled";
    private static final String INTERSTITIAL_REFRESH_RATE = "ad_interstitial_refresh_seconds";
    /**
     * Set when setupAdvertising starts a campaign check and cleared by a 10 second countdown, so
     * only one check can start in any 10 seconds.
     */
    public boolean shouldBlockAnotherAdAttempt = false;
    //interstitial variables------------End

    private void adjustStatusBarColor() {
        // Only on devices whose manufacturer string is exactly "samsung": the window draws its own
        // system bar backgrounds with an opaque black status bar, and layout padding is reset.
        // manufacturer and mainLayout must be set before this runs, which onCreate ensures.
        if (manufacturer.equals("samsung")) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            setDefaultStatusBarPadding();
        }
    }

    /**
     * Reports the app as in the foreground, then sets up the banner only when there is no purchase
     * and ad config has loaded. If a purchase exists, ads are removed and the ad views hidden.
     * With no purchase and config not yet loaded, only a log line is written, and onAdsReady calls
     * this again once config arrives.
     */
    private void checkAds(boolean hasInitialisedAdCheck) {
        SessionTracker.getInstance().onAppForeground();
        this.hasInitialisedAdCheck = false;
        boolean hasPurchases = BillingManager.getInstance().hasPurchases();
        if (!hasPurchases && AdvertManager.configLoaded) {
            AppLog.debug(TAG, "setUpAdBannerAndCheckInterstitial init banner");
            setupAdvertising();
        }
        if (hasPurchases) {
            AppLog.debug(TAG, "setUpAdBannerAndCheckInterstitial is vip");
            AdvertManager.removeAds(this);
            onAdsRemoved();
        } else {
            AppLog.debug(TAG, "setUpAdBannerAndCheckInterstitial not vip");
        }
    }

    /**
     * Shows the updates screen once for each remote versionNumber, and only when the remote config
     * is non-empty and the version is non-zero. Example: stored 3, current 4, so 4 is stored and
     * the screen opens; the next call finds 4 equal to 4 and does nothing.
     */
    private void checkToShowOnboardingUpdates() {
        boolean doShow = false;
        OnboardingUpdatesManager updatesManager = OnboardingUpdatesManager.getInstance();
        if (updatesManager.config != null && updatesManager.config.length() != 0 && updatesManager.versionNumber != 0) {

            SharedPreferences sharedPreferences = BusLondonApplication.instance.getSharedPreferences(
                    "ONBOARDING_UPDATES_MANAGER_PREFS",
                    Context.MODE_PRIVATE);
            // A missing stored value reads as 0, and a version of 0 is already rejected above, so
            // a fresh install with any valid version shows the screen.
            int oldVersionNumber = sharedPreferences.getInt(
                    "ONBOARDING_UPDATES_VERSION_NUM",
                    0);

            if (oldVersionNumber != updatesManager.versionNumber) {

                // The new version is saved before the screen starts, so it is shown once even if
                // the user leaves it early.
                BusLondonApplication.instance
                        .getSharedPreferences(
                                "ONBOARDING_UPDATES_MANAGER_PREFS",
                                Context.MODE_PRIVATE)
                        .edit()
                        .putInt("ONBOARDING_UPDATES_VERSION_NUM",
                                updatesManager.versionNumber)
                        .apply();
                doShow = true;
            }
        }

        if (doShow) {
            // As with deep links and onboarding, the rate helper is frozen and the ad manager is
            // told before another screen opens over this one.
            RateHelper.frozen = true;

            AdvertManager.onDeepLinkOpened();
            Intent intent = new Intent(this, OnboardingUpdatesActivity.class);
            startActivity(intent);
        }
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        // Built once and cached, so every call returns the same listener instance.
        if (backstackListener == null) {
            backstackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // skip the change caused by clearing the back stack to its root
                    if (backStackClearFlag) {
                        // Only the first change after the flag is set is skipped; the flag resets
                        // here.
                        backStackClearFlag = false;
                        return;
                    }

                    FragmentManager manager = getSupportFragmentManager();
                    if (manager != null) {
                        // Fragments are collected in manager order and the last BaseFragment is
                        // taken as the top screen and told it is back in front. If there is no
                        // BaseFragment, nothing is notified.
                        ArrayList<BaseFragment> fragments = new ArrayList<>();
                        for (Fragment fragment : manager.getFragments()) {
                            if (fragment instanceof BaseFragment) {
                                fragments.add((BaseFragment) fragment);
                            }
                        }
                        if (fragments.size() > 0) {
                            BaseFragment topFragment = fragments.get(fragments.size() - 1);
                            topFragment.resumeFromBackStack();
                        }
                    }
                }
            };
        }
        return backstackListener;
    }

    /**
     * Handles two actions. A nearby launch stores its data string for parsing in onCreate.
     * ACTION_VIEW whose host contains "mxintent" and whose first path segment is "ad" forces an ad
     * campaign at once. An intent with no action only registers for notifications.
     */
    private void handleIntents() {
        AppLog.debug(TAG, "handleIntents [" + getIntent() + "]");
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {

            if (intent.getAction() != null) {

                // handle a special geo launcher call
                if (intent.getAction().equals("com.teldera.buslondon.LAUNCH_NEARBY")) {
                    AppLog.info(TAG, "intent received");
                    if (intent.getData() != null) {
                        String calledIntentString = getIntent().getDataString();
                        if (calledIntentString != null) {
                            AppLog.info(TAG, "launch string = " + calledIntentString);
                            geoLaunchString = calledIntentString;
                        }
                    }
                } else if (intent.getAction().contentEquals(Intent.ACTION_VIEW) && intent.getData() != null) {
                    Uri data = intent.getData();
                    String host = data.getHost();
                    // Example: a view link with that host and path "/ad/x" has first segment "ad"
                    // and triggers the campaign; path "/" has no segments and does nothing.
                    if (host != null && host.contains("mxintent")) {
                        List<String> path = data.getPathSegments();
                        if (path != null && path.size() > 0) {
                            String segment = path.get(0);
                            if (segment != null && segment.equals("ad")) {
                                AppLog.info(TAG, "forced ad campaign intent received");
                                AdvertManager.applyAdConfig();
                                AdvertManager.getAdvertState().showCampaignNow(this, this, "intent");
                            }
                        }
                    }
                }

            }
        } else {
            NotificationRegistrar.getInstance().register(this);
        }
    }

    /**
     * Adds one to the stored session count. val is read before the increment, so intermediate
     * sessions start counting only on calls where the count was already above 5, which is the 7th
     * call onward from zero. Example: stored 6 gives val 6, writes 7, and raises intermediate
     * sessions from 0 to 1. At 2 the intermediate count stays at 2.
     */
    private void increaseRatePromptSessionCount() {


        int val = this.getSharedPreferences("AppRatingPreferences", 0).getInt("ratingPromptSessionCount", 0);

        SharedPreferences pref = getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);
        int x = pref.getInt("ratingPromptSessionCount", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ratingPromptSessionCount", x + 1);
        editor.apply();


        // increase intermediate sessions, capped at 2
        if (val > 5) {
            AppLog.debug("RateHelper", "incrementIntermediateSessions");
            SharedPreferences ratingPref = getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor ratingEditor = ratingPref.edit();
            int intermediateSessions = ratingPref.getInt("numberIntermediateSessions", 0);
            ratingEditor.putInt("numberIntermediateSessions",
                    intermediateSessions < 2 ? intermediateSessions + 1 : intermediateSessions);
            ratingEditor.apply();
        }
    }

    /**
     * Publishes the top and bottom system insets to the view model when either is non-zero, for
     * the subscription sheet's bar heights. The listener then removes itself, so only the first
     * inset dispatch after registration is read; getWindowInsetValues registers it again. The
     * insets are returned unchanged so child views still get them.
     */
    private WindowInsets handleWindowInsets(View v, WindowInsets insets) {
        try {
            if (insets != null) {
                // Example: top 63 and bottom 0 passes and stores both values, 0 included. Top 0
                // and bottom 0 leaves earlier values in place, but the listener is still removed.
                if (insets.getSystemWindowInsetTop() != 0 || insets.getSystemWindowInsetBottom() != 0) {
                    subscriptionSizeViewModel.getStatusBarHeight().setValue(insets.getSystemWindowInsetTop());
                    subscriptionSizeViewModel.getNavigationBarBaseHeight().setValue(insets.getSystemWindowInsetBottom());
                }
            }
            mToolbar.setOnApplyWindowInsetsListener(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insets;
    }

    /**
     * Interstitial refresh permission: false while onboarding is being shown, otherwise true only
     * when the user has no purchases.
     */
    private static boolean shouldShowAds() {
        if (OnboardingPrefs.onboardingShown) {
            return false;
        }
        BillingManager billingClient =
                BillingManager.getInstance();
        boolean hasSubscription = billingClient.hasPurchases();
        boolean shouldShowAds = !hasSubscription;
        return shouldShowAds;
    }

    /**
     * Reads the refresh settings from remote config, cancels any running timer, then decides
     * whether to show an ad now, start the timer or stay idle. A period start of -1 means none was
     * ever stored, so a period is started with a count of 1 and no ad. Example: period 3600 s, max
     * 3, period began 20 min ago with count 2: 1,200,000 ms is under 3,600,000 ms and 2 ≤ 3, so
     * the timer starts. With count 4 the timer is cancelled instead.
     */
    private void checkInterstitialRefreshState() {

        boolean interstialEnabled =
                RemoteConfig
                        .getInstance()
                        .getBoolean(INTERSTITIAL_REFRESH_ENABLED);

        AppLog.debug(TAG,"interstitial refresh enabled? "+interstialEnabled);
        if (interstialEnabled) {

            if (interstitialRefreshManager != null) {
                interstitialRefreshManager.periodSeconds = RemoteConfig.getInstance().getLong("ad_interstitial_backoff_seconds");
                interstitialRefreshManager.refreshSeconds = RemoteConfig.getInstance().getLong(INTERSTITIAL_REFRESH_RATE);
                // The remote value arrives as a long and is cast to int here.
                interstitialRefreshManager.maxAdsPerPeriod = (int)RemoteConfig.getInstance().getLong("ad_interstitial_max_count_per_backoff");

                DebugLog.debug("k", "onResume");
                // Cancelled first so a timer armed on an earlier resume does not keep running
                // while the state is evaluated again.
                CountDownTimer timer = interstitialRefreshManager.timer;
                if (timer != null) {
                    timer.cancel();
                }
                DebugLog.debug("k", "checkRefreshState");
                WeakReference<Activity> activityRef = interstitialRefreshManager.activityRef;
                if (activityRef != null && activityRef.get() != null) {
                    InterstitialRefresher.Listener listener = interstitialRefreshManager.listener;
                    if (listener == null) {
                        DebugLog.warn("k", "checkRefreshState null listener, abort");
                    } else if (!listener.isShowAllowed()) {
                        DebugLog.warn("k", "checkRefreshState permission to show declined, abort");
                    } else if (InterstitialController.hasJustShownInterstitial(interstitialRefreshManager.activityRef.get())) {
                        DebugLog.warn("k", "checkRefreshState have shown one too recently, skip");
                    } else if (interstitialRefreshManager.seenResumeInterstitial) {
                        DebugLog.debug("k", "checkRefreshState has see onResume interstitial, abort");
                        interstitialRefreshManager.seenResumeInterstitial = false;
                    } else {
                        long now = new Date().getTime();
                        long periodStart = interstitialRefreshManager.activityRef.get()
                                .getSharedPreferences("AdvertisingPreferences", 0)
                                .getLong("DateOfPrimaryInterstitialForPeriod", -1L);
                        DebugLog.debug("k", "checkRefreshState adBackoff [" + interstitialRefreshManager.periodSeconds + "]");
                        DebugLog.debug("k", "checkRefreshState adMaxCount [" + interstitialRefreshManager.maxAdsPerPeriod + "]");
                        if (periodStart == -1L) {
                            DebugLog.debug("k", "checkRefreshState First time user");
                            DebugLog.debug("k", "checkRefreshState Reset number of interstitials for backoff period");
                            // The start is stored 5 ms in the past and the count is set to 1.
                            interstitialRefreshManager.setPeriodStartTime(interstitialRefreshManager.activityRef.get(), now - 5L);
                            interstitialRefreshManager.setAdCountForPeriod(interstitialRefreshManager.activityRef.get(), 1L);
                            DebugLog.debug("k", "checkRefreshState, abort");
                        } else {
                            long timeSincePeriodStart = new Date().getTime() - periodStart;
                            DebugLog.debug("k", "checkRefreshState timeSinceFirstAdInBackoffPeriodSeen [" + timeSincePeriodStart + "]");
                            // Period length is in seconds and elapsed time in milliseconds, hence
                            // the factor of 1000. When the period has run out, the count goes back
                            // to 1 and an ad is shown at once.
                            if (timeSincePeriodStart >= interstitialRefreshManager.periodSeconds * 1000L) {
                                DebugLog.debug("k",
                                        "checkRefreshState Time since first ad in backoff is >= the time of a single backoff period");
                                DebugLog.debug("k", "checkRefreshState Reset number of interstitials for backoff period");
                                interstitialRefreshManager.setAdCountForPeriod(interstitialRefreshManager.activityRef.get(), 1L);
                                AnalyticsTracker.logEvent("Ads_Interstitial_Refresh_Req_Immediate");
                                DebugLog.debug("k", "checkRefreshState Show ad now");
                                interstitialRefreshManager.showAd();
                            } else {
                                DebugLog.debug("k",
                                        "checkRefreshState Time since first ad in backoff is <= the time of a single backoff period");
                                DebugLog.debug("k",
                                        "checkRefreshState No of views ["
                                        + interstitialRefreshManager.getAdCountForPeriod(interstitialRefreshManager.activityRef.get()) + "]");
                                // The count is compared with ≤, so a count equal to the maximum
                                // still arms the timer.
                                if (interstitialRefreshManager.getAdCountForPeriod(interstitialRefreshManager.activityRef.get())
                                        <= interstitialRefreshManager.maxAdsPerPeriod) {
                                    DebugLog.debug("k",
                                            "checkRefreshState User has not seen max number of ads per backoff period, star timer");
                                    interstitialRefreshManager.startTimer();
                                } else {
                                    DebugLog.debug("k",
                                            "checkRefreshState User has seen max number of ads per backoff period, cancel timer");
                                    CountDownTimer refreshTimer = interstitialRefreshManager.timer;
                                    if (refreshTimer != null) {
                                        refreshTimer.cancel();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    DebugLog.warn("k", "checkRefreshState null activity, abort");
                }
            }
        }
    }

    /**
     * Callback for checkPurchases: passes the value through unchanged as the "Paid_State"
     * analytics user property.
     */
    private static void updatePaidStateProperty(String value) {
        AnalyticsManager.getInstance().updateFirebaseUserProperty(ANALYTIC_USER_PROP_PURCHASE_STATE, value);
    }

    /**
     * "RemoveAdsSelected" opens the subscription sheet. Any other intent goes to the notification
     * handler first; if the handler does not take it, the intent is read as a deep link of the app
     * scheme with host routeplan or routeplanner, unlock, or URL. Other schemes and hosts do
     * nothing.
     */
    private void processIntent(Intent intent) {

        AppLog.debug(TAG, "processIntent");

        String action = intent.getAction();
        if (action != null && action.contentEquals("RemoveAdsSelected")) {
            Bundle bundle = new Bundle();
            // The heights are unboxed into ints, so both values must already be set by the inset
            // handling.
            bundle.putInt("statusBarHeight", subscriptionSizeViewModel.getStatusBarHeight().getValue());
            bundle.putInt("navigationBarHeight", subscriptionSizeViewModel.getNavigationBarBaseHeight().getValue());
            SubscriptionBaseFragment subscriptionBaseFragment = SubscriptionBaseFragment.newInstance(bundle);
            subscriptionBaseFragment.show(getSupportFragmentManager(), SubscriptionBaseFragment.TAG);
            NotificationRegistrar.getInstance().register(this);
        } else {

            // pass intent on to notification helper wrapper
            NotificationRegistrar notificationRegistrar = NotificationRegistrar.getInstance();
            AppLog.debug("j", "checkIntent");
            boolean intentHandled = notificationRegistrar.handler.handleIntent(this, intent);

            if (intentHandled) {// helper has consumed safely
                AppLog.debug("j", "checkIntent set intent null");
                // The current intent is emptied and then dropped, so an intent the handler has
                // taken is not read again later through getIntent.
                if (getIntent() != null) {
                    getIntent().removeExtra("key");
                    getIntent().replaceExtras(new Bundle());
                    getIntent().setData(null);
                    getIntent().setFlags(0);
                    getIntent().setAction("");
                }
                setIntent(null);

            } else { // helper was unable to consume so register and handle later
                AppLog.debug("j", "checkIntent register");
                notificationRegistrar.register(this);
            }
            // Set to the handled result. When handled, the branch below runs the handler's action
            // at once if the registrar still reports it pending, and resets the flag first.
            notificationRegistrar.actionPending = intentHandled;
            AppLog.debug("j", "checkIntent handled = " + intentHandled);
            if (intentHandled) {
                AppLog.debug(TAG, "intent handled by notificationhelper");
                if (NotificationRegistrar.getInstance().actionPending) {
                    AppLog.debug(TAG, "processIntent notification pending, execute");
                    NotificationRegistrar pendingRegistrar = NotificationRegistrar.getInstance();
                    AppLog.debug("j", "executeIntent actionPending[" + pendingRegistrar.actionPending + "]");
                    if (pendingRegistrar.actionPending) {
                        pendingRegistrar.actionPending = false;
                        pendingRegistrar.handler.executeAction(this);
                    }
                }
                // Once the notification handler has taken the intent, no deep link handling
                // follows.
                return;
            }


            Uri data = intent.getData();
            if (data == null) {
                AppLog.debug(TAG, "intent data = null");
                return;
            } else {
                AppLog.debug(TAG, "intent data = " + data);
            }

            if (data.getHost() == null)
                return;

            // The scheme is compared without case against the app's primary scheme resource; hosts
            // are compared the same way.
            if (data.getScheme() != null && data.getScheme().equalsIgnoreCase(getString(R.string.primary_scheme))) {
                if (data.getHost().equalsIgnoreCase("routeplan") || data.getHost().equalsIgnoreCase("routeplanner")) {

                    AppLog.debug(TAG, "route plan found");

                    AppLog.debug(TAG, "host = " + data.getHost());
                    AppLog.debug(TAG, "path = " + data.getPath());
                    AppLog.debug(TAG, "query = " + data.getQuery());

                    String originTitle = data.getQueryParameter("origintitle");
                    String destTitle = data.getQueryParameter("desttitle");
                    String originLat = data.getQueryParameter("originlat");
                    String originLng = data.getQueryParameter("originlng");
                    String destLat = data.getQueryParameter("destlat");
                    String destLng = data.getQueryParameter("destlng");

                    // If any of the six query values is missing, the planner opens with no origin
                    // or destination.
                    if (originTitle == null || destTitle == null || originLat == null || originLng == null || destLat == null || destLng == null) {
                        processJourneyIntent(null, null, intent);
                        AppLog.error(TAG, "received route plan but has null values");
                    } else {
                        // Example: originlat=abc throws NumberFormatException while parsing, so
                        // the empty planner opens instead.
                        try {
                            LocationChoice originLocation = new LocationChoice(
                                    originTitle,
                                    Double.parseDouble(originLat),
                                    Double.parseDouble(originLng)
                            );
                            LocationChoice destLocation = new LocationChoice(
                                    destTitle,
                                    Double.parseDouble(destLat),
                                    Double.parseDouble(destLng)
                            );
                            processJourneyIntent(originLocation, destLocation, intent);
                        } catch (Exception e) {
                            AppLog.error(TAG, "received route plan but error parsing and creating journey");
                            processJourneyIntent(null, null, intent);
                            e.printStackTrace();
                        }
                    }

                } else if (data.getHost().equalsIgnoreCase("unlock")) {
                    AppLog.debug(TAG, "unlock found");
                    // Selecting the More tab runs the navigation listener, which clears to the
                    // root and adds the More screen; the subscription sheet then opens over it.
                    setActiveTab(R.id.action_more);
                    Bundle bundle = new Bundle();
                    bundle.putInt("statusBarHeight", subscriptionSizeViewModel.getStatusBarHeight().getValue());
                    bundle.putInt("navigationBarHeight", subscriptionSizeViewModel.getNavigationBarBaseHeight().getValue());
                    SubscriptionBaseFragment subscriptionBaseFragment = SubscriptionBaseFragment.newInstance(bundle);
                    subscriptionBaseFragment.show(getSupportFragmentManager(), SubscriptionBaseFragment.TAG);

                } else if (data.getHost() != null && data.getHost().equalsIgnoreCase("URL")) // Received a url notification
                {
                    // Notification content opens like a deep link: the ad manager is told and the
                    // rate helper frozen, then the URL and title come from the intent extras. A
                    // missing URL is only logged.
                    AdvertManager.onDeepLinkOpened();
                    RateHelper.frozen = true;

                    String url = intent.getStringExtra("mxd_doc_url");
                    String title = intent.getStringExtra("mxd_title");

                    if (url != null) {
                        AppLog.debug(TAG, "Received a url notification with url " + url);
                        addFragment(NotificationUrlFragment.newInstance(title, url));
                    } else {
                        AppLog.error(TAG, "Received a url notification with no url");
                    }
                }

            }
        }
    }

    /**
     * Copies the notification title and body into the arguments only when both are present. It
     * then selects the planner tab and adds the given planner on top.
     */
    private void processJourneyIntent(LocationChoice originChoice, LocationChoice destinationChoice, Intent intent) {

        Bundle bundle = new Bundle();
        if (intent.getExtras() != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra("mxd_body") != null) {
            bundle.putString("mxd_title", intent.getStringExtra("mxd_title"));
            bundle.putString("mxd_body", intent.getStringExtra("mxd_body"));
        }

        // Selecting the tab runs the navigation listener, which clears to the root and adds a
        // fresh planner, so the populated planner lands above it.
        setActiveTab(R.id.action_planner);
        RoutePlanFragment completePlanFragment = RoutePlanFragment.newPopulatedInstance(originChoice, destinationChoice, false);
        completePlanFragment.setArguments(bundle);
        addFragment(completePlanFragment);
    }

    private void setDefaultStatusBarPadding() {
        mainLayout.setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * When ads are removed, the ad area is hidden and nothing else runs. When config has loaded,
     * the ad config is applied, the banner is created once, the shared AdvertManager is created if
     * needed and observes this lifecycle, and this activity gets removal events. Once onboarding
     * is complete, a campaign check runs on its own thread, limited by
     * shouldBlockAnotherAdAttempt.
     */
    private void setupAdvertising() {
        AppLog.debug(TAG, "setupAdvertising");
        boolean configLoaded = AdvertManager.configLoaded;
        boolean isRemoveAdsPurchased = AdvertManager.adsRemoved;
        AppLog.debug("AdvertManager", "isRemoveAdsPurchased [" + isRemoveAdsPurchased + "]");

        if (isRemoveAdsPurchased) {
            onAdsRemoved();
            return;
        }

        if (configLoaded) {
            AdvertManager.applyAdConfig();
            if (null == melvovioBanner) {
                AppLog.debug(TAG, "setupAdvertising create banner");
                RelativeLayout adHolder = (RelativeLayout) findViewById(R.id.adHolder);
                AppLog.debug("AdvertManager", "createNewBanner");
                melvovioBanner = new MelvovioBanner(this, adHolder);
                melvovioBanner.setBannerRefreshListener(this);
            }
            if (AdvertManager.instance == null) {
                AdvertManager.instance = new AdvertManager();
            }
            AdvertManager.instance.observeLifecycle(this);
            AppLog.debug("AdvertManager", "listenForRemoveAds");
            AdvertManager.adsRemovedListener = this;

            OnboardingPrefs getter = OnboardingPrefs.getInstance();
            boolean isOnboardingComplete = OnboardingPrefs.isOnboardingComplete(this);

            if (isOnboardingComplete) {
                RateHelper.frozen = true;
                AppLog.debug(TAG, "we would like to check if we can show an interstitial");

                if (!shouldBlockAnotherAdAttempt) {
                    shouldBlockAnotherAdAttempt = true;
                    AppLog.debug(TAG, "try to show interstitial campaign if allowed");
                    InterstitialController campaignShowController = AdvertManager.getAdvertState();
                    DebugLog.debug("j", "showCampaignIfAllowed");
                    new CampaignCheckThread(campaignShowController, this, this).start();

                    // 10 s in total with 1 s ticks. Only onFinish does anything, lifting the block
                    // on the next campaign check.
                    CountDownTimer timer = new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            AppLog.debug(TAG, "interstitial restriction lifted");

                            shouldBlockAnotherAdAttempt = false;
                        }
                    };

                    timer.start();
                } else {
                    AppLog.debug(TAG, "interstitial in countdown");
                }

            }
        } else {
            AppLog.debug(TAG, "ads not ready");
        }
    }

    /**
     * Each tab builds a new fragment, logs the choice, clears the back stack to its root and adds
     * the fragment on top. Nearby uses a pending geo location once and then clears it.
     */
    private void setupBottomNavigationBar() {
        bottomNavigationView = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        BaseFragment baseFragment = null;
                        HashMap<String, String> parameters = new HashMap<>();
                        switch (item.getItemId()) {
                            case R.id.action_planner:
                                parameters.put("Item","Planner");
                                baseFragment = RoutePlanFragment.newInstance();
                                break;
                            case R.id.action_nearby:
                                parameters.put("Item","Nearby");
                                if (customLocation != null)
                                {
                                    baseFragment = NearbyFragment.newInstance(customLocation);
                                    geoLaunchString = null;
                                    customLocation = null;
                                }
                                else
                                    baseFragment = NearbyFragment.newInstance();
                                break;
                            case R.id.action_favourite:
                                parameters.put("Item","Bookmarks");
                                baseFragment = BookmarksBaseFragment.newInstance();
                                break;
                            case R.id.action_balance:
                                parameters.put("Item","Balance");
                                baseFragment = OysterWebViewFragment.newInstance();
                                break;
                            case R.id.action_more:
                                parameters.put("Item","More");
                                baseFragment = MoreFragment.newInstance(0);
                                break;
                        }
                        Analytics.logEvent("Selected_Drawer_Item", parameters);
                        // Clearing to the root keeps the first entry, usually the screen from
                        // replaceFragment in onCreate, under each tab's screen.
                        clearBackStackToRoot();
                        addFragment(baseFragment);
                        item.setChecked(true);
                        // Returns false so the view does not apply the selection itself; the item
                        // is checked just above.
                        return false;
                    }
                });
    }

    private void updateUserProperties() {
        BillingManager.getInstance().checkPurchases(HomeActivity::updatePaidStateProperty);
    }

    /**
     * Adds over the current fragment rather than replacing it, so the screens below stay in the
     * container. The counter and tag stack change only after commit succeeds. If commit throws
     * IllegalStateException, as happens after state is saved, the Nearby item is checked instead.
     */
    public void addFragment(BaseFragment fragmentToAdd) {
        AppLog.debug(TAG, "addFragment");
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragmentToAdd, fragmentToAdd.getFragmentTag())
                    .addToBackStack("" + fragmentNameTracker)
                    .commit();
            fragmentNameTracker++;
            fragmentStack.add(fragmentToAdd.getFragmentTag());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            bottomNavigationView.getMenu().findItem(R.id.action_nearby).setChecked(true);
        }
    }

    /**
     * Pops one back stack entry and one tag per entry. popBackStack is asynchronous, so the count
     * read by the loop does not drop while it runs. Example: 3 entries queue 3 pops and remove 3
     * tags. Exceptions of that type are swallowed.
     */
    public void clearBackStack() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                if (!fragmentStack.isEmpty()) {
                    fragmentStack.pop();
                }
                manager.popBackStack();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Like clearBackStack but runs count minus one times, leaving the root entry. Example: 4
     * entries queue 3 pops; 0 or 1 entries queue none. The flag is set even when nothing is
     * popped.
     */
    public void clearBackStackToRoot() {
        backStackClearFlag = true;
        try {
            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount() - 1; i++) {
                if (!fragmentStack.isEmpty()) {
                    fragmentStack.pop();
                }
                manager.popBackStack();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the fragment whose tag is on top of fragmentStack. Returns null when the stack is
     * empty or the manager has no fragment with that tag.
     */
    public BaseFragment getAttachedFragment() {
        BaseFragment fragment = null;

        if (fragmentStack != null && !fragmentStack.empty())
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentStack.peek());

        return fragment;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Registers a one-time inset listener on the toolbar; handleWindowInsets removes it after the
     * first dispatch.
     */
    public void getWindowInsetValues() {
        if (mToolbar != null) {
            mToolbar.setOnApplyWindowInsetsListener((v, insets) -> handleWindowInsets(v, insets));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdsReady() {
        AppLog.debug(TAG, "onAdsReady called");
        checkAds(hasInitialisedAdCheck);
    }

    /**
     * Hides the ad holder and its shadow, then updates the paid-state analytics property from the
     * current purchases.
     */
    @Override
    public void onAdsRemoved() {
        AppLog.debug(TAG, "onAdsRemoved");
        findViewById(R.id.adHolder).setVisibility(View.GONE);
        findViewById(R.id.ad_holder_shadow).setVisibility(View.GONE);
        updateUserProperties();
    }

    /**
     * The top fragment gets the back press first. If it does not take it, one entry is popped when
     * more than one exists, otherwise the activity finishes. With no attached fragment the press
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        AppLog.error(TAG, "back stack count = " + fm.getBackStackEntryCount());

        try {
            if (getAttachedFragment() != null && !getAttachedFragment().onBackPressed()) {
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                    if (!fragmentStack.isEmpty()) {
                        fragmentStack.pop();
                    }
                } else {
                    finish();
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onBannerAdDisplayed() {
        AppLog.debug(TAG, "onBannerAdDisplayed");
    }

    @Override
    public void onBannerRemoved() {
        AppLog.debug(TAG, "onBannerRemoved");
    }

    /**
     * Registers the inset listener again so bar heights are published after the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindowInsetValues();
    }

    /**
     * Called on activity instantiation to initialise GP Billing.
     *
     * @param savedInstanceState is a bundle of data required to restore the activity if the app was swapped out of view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode is read from the "AppTheme" preferences, default MODE_NIGHT_NO, and set
        // before super.onCreate so the first inflation already uses it.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(THEME_PREF_NAME, Context.MODE_PRIVATE)
                .getInt(THEME_PREF_NAME, AppCompatDelegate.MODE_NIGHT_NO));
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");

        // init required prefs
        OnboardingPrefs getter = OnboardingPrefs.getInstance();

        // Set up billing request listener
        billingInterface = new BillingManager.PurchaseListener() {
            @Override
            public void onBillingSetup(boolean ok) {
                AppLog.debug(TAG, "onBillingSetup");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                // When purchases exist, ads are removed. In every case the IAP status is marked as
                // set and the health check is filled in with the subscriber state and both IAP
                // flags off.
                AppLog.debug(TAG, "onPurchasesUpdated");

                if (BillingManager.getInstance().hasPurchases()) {
                    AdvertManager.removeAds(HomeActivity.this);
                }

                SessionTracker sessionTracker =
                        SessionTracker.getInstance();
                AppLog.debug("a2.c", "setIapStatus");
                sessionTracker.iapStatusSet = true;

                HealthCheckReporter healthCheckReporter =
                        HealthCheckReporter.getInstance();
                boolean hasPurchases = BillingManager.getInstance().hasPurchases();
                healthCheckReporter.bulkIapEnabled = false;
                healthCheckReporter.subscriber = hasPurchases;
                healthCheckReporter.adsIapEnabled = false;
                // billing has answered, so the health check set up at launch can go out now
                sessionTracker.onAppForeground();
            }

            @Override
            public void onUserCancelled() {
                AppLog.debug(TAG, "onUserCancelled");
            }

            @Override
            public void onPurchaseError(int errorCode) {
                AppLog.debug(TAG, "onPurchaseError");
            }

            @Override
            public void onConsumed(boolean success) {
                // Shows the consume result as a short toast.
                Toast.makeText(HomeActivity.this, "Consumed [" + success + "]", Toast.LENGTH_SHORT).show();
            }
        };

        //interstitial---start
        interstitialRefreshManager.activityRef = new WeakReference<>(this);
        // The refresher holds this activity only through a weak reference, and asks shouldShowAds
        // before each refresh.
        interstitialRefreshManager.listener = HomeActivity::shouldShowAds;
        //interstitial---end

        if (BillingManager.getInstance().state == 1) {
            // Billing is initialised only while the manager's state is 1; the listener below is
            // added in every state.
            BillingManager.init(this, BillingHelper.getBillingKey(this));
        }

        BillingManager.getInstance().addListener(billingInterface);

        NotificationRegistrar notificationHandler = NotificationRegistrar.getInstance();
        AppLog.debug("j", "init");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // For an existing channel id the platform keeps the user's settings, so creating it again
        // on each launch only refreshes its name and description.
        channel = new NotificationChannel(getString(R.string.main_notification_channel_id), getString(R.string.main_notification_channel), importance);
        channel.setDescription(getString(R.string.main_notification_channel));
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        // configure the push notification library
        String userAgent = AppUtils.getUserAgent();
        TokenRegistrar.getInstance().userAgent = userAgent;
        // notification icon drawable
        NotificationConfig.putInt(this, "icon", R.drawable.pw_notification);
        // Push settings: open URI built from the deep link scheme, channel id, scheme,
        // registration URL and accent colour.
        NotificationConfig.putString(this, "intent", getString(R.string.deep_link_scheme) + "://");
        NotificationConfig.putString(this, "channel", getString(R.string.main_notification_channel_id));
        NotificationConfig.putString(this, "scheme", getString(R.string.deep_link_scheme));
        NotificationConfig.putString(this, "url", ApiUrls.INSTANCE.registerUrl());
        NotificationConfig.putInt(this, "colour", R.color.colorAccent);
        NotificationCallbacks.listener = new NotificationInitializer(notificationHandler);
        // The registration URL is updated once remote config is ready.
        RemoteConfig.getInstance().whenReady(() -> notificationHandler.updateRegisterUrl(this));

        // Read before adjustStatusBarColor, which compares it.
        manufacturer = Build.MANUFACTURER;
        setContentView(R.layout.activity_home);
        // Runs after setContentView because onAdsRemoved looks up the ad views in this layout.
        checkAds(hasInitialisedAdCheck);

        //Initialise the app rate helper
        RateHelper.onSignificantEvent(getApplicationContext(), TAG);

        increaseRatePromptSessionCount();
        // Tells the following onStart that this launch has already been counted.
        sessionCountedInCreate = true;

        // Padding is reset right after lookup.
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        setDefaultStatusBarPadding();

        // Create toolbar and show it
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.bringToFront();
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The toolbar shows no home or up button.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Set up fragment backstack change listener
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        // Stored as the default title for restoreActionBar.
        mTitle = getTitle();

        adjustStatusBarColor();
        setupBottomNavigationBar();

        boolean configLoaded = AdvertManager.configLoaded;
        AppLog.debug("AdvertManager", "listenForReady");
        // AdvertManager calls onAdsReady on this activity once ad config loads.
        AdvertManager.adsReadyListener = this;

        // created before processIntent, which reads it for the unlock and RemoveAdsSelected intents
        subscriptionSizeViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);

        AppLog.debug(TAG, "about to handle intent");

        // Must run before the geo parsing below, which reads geoLaunchString.
        handleIntents();

        // Initialise Google Places
        Places.initialize(this, getString(R.string.google_maps_api_key));

        getWindowInsetValues();

        // a geo launch string has the form "geo:lat,lng"
        if (geoLaunchString != null) {
            // Example: "geo:51.5,-0.12" becomes "51.5,-0.12" and splits into latitude 51.5 and
            // longitude -0.12. "geo:51.5" has one part and throws ArrayIndexOutOfBoundsException,
            // and "geo:51.5,-0.12?z=10" fails to parse the longitude; both leave customLocation
            // null.
            geoLaunchString = geoLaunchString.replace("geo:", "");
            String[] split = geoLaunchString.split(",");

            try {
                customLocation = new Location("");
                customLocation.setLatitude(Double.parseDouble(split[0]));
                customLocation.setLongitude(Double.parseDouble(split[1]));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                customLocation = null;
            }

        }

        // The first screen replaces everything and resets the tag stack. customLocation is not
        // cleared here, so the next Nearby tab selection also opens at it and only then clears it.
        if (customLocation != null) {
            replaceFragment(NearbyFragment.newInstance(customLocation));
        } else {
            replaceFragment(NearbyFragment.newInstance());
        }

        // after the first screen, so that what a link opens goes on top of it and is not replaced
        if (getIntent() != null && getIntent().getAction() != null) {
            // Only intents with an action reach processIntent from onCreate.
            processIntent(getIntent());
        }

    }

    /**
     * The refresh timer is cancelled and the refresher's listener and activity reference are
     * cleared, so it no longer calls back into this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (interstitialRefreshManager != null) {
            DebugLog.debug("k", "stop");
            CountDownTimer timer = interstitialRefreshManager.timer;
            if (timer != null) {
                timer.cancel();
            }
            interstitialRefreshManager.listener = null;
            interstitialRefreshManager.activityRef = null;
        }
        // The app-wide ad settings no longer tell this screen's banner about ad changes.
        if (melvovioBanner != null) {
            AdSettings.getInstance().listeners.remove(melvovioBanner);
        }
    }

    /**
     * Interstitial callbacks only write log lines.
     */
    @Override
    public void onInterstitialDismissed(Context ctx) {
        AppLog.debug("ADVERTISING_BUSINESS_LOGIC", "Ad dismissed");
    }

    @Override
    public void onInterstitialFailed(InterstitialController.Callback caller) {
        AppLog.debug("ADVERTISING_BUSINESS_LOGIC", "Show Ad Failed");
    }

    @Override
    public void onInterstitialShown(Context ctx) {
        AppLog.debug("ADVERTISING_BUSINESS_LOGIC", "Ad shown");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug(TAG, "onNewIntent");
        // The new intent replaces the current one so later getIntent calls, including the clearing
        // in processIntent, work on it.
        setIntent(intent);

        processIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The attached fragment may take the home button; otherwise, or if it throws, the default
        // handling runs.
        if (item.getItemId() == android.R.id.home) {
            try {
                BaseFragment fragment = getAttachedFragment();
                if (fragment != null && fragment.handleHomeButton()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a pending refresh while the screen is hidden; onResume checks the state again.
        if (interstitialRefreshManager != null && interstitialRefreshManager.timer != null) {
            DebugLog.debug("k", "onPause");
            interstitialRefreshManager.timer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AppLog.debug(TAG, "permission request results received");
        // Forwards the result to the top fragment, then updates the permission analytics
        // properties. Only the first result is checked for the log line.
        if (getAttachedFragment() != null) {
            getAttachedFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        Analytics.updatePermissionProperties(this);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppLog.debug(TAG, "permission request results - permission granted - notifying delta charlie");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.updatePermissionProperties(this);

        boolean hasBillingSubscription =
                BillingManager.getInstance()
                        .hasPurchases();
        boolean hasOnboardingBeenShown = OnboardingPrefs.onboardingShown;

        // interstitial refresh, once remote config is available
        if (!hasOnboardingBeenShown && !hasBillingSubscription && interstitialRefreshManager != null) {
            RemoteConfig.getInstance().whenReady(() -> checkInterstitialRefreshState());
        }
    }

    /**
     * The two-argument persistable variant does nothing here; the one-argument variant is
     * inherited unchanged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        OnboardingPrefs getter = OnboardingPrefs.getInstance();
        // After 500 ms, and only when billing state is 3: if onboarding is incomplete it is
        // flagged as shown and started, otherwise the updates check runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(BillingManager.getInstance().state == 3)
                {
                    if (!OnboardingPrefs.isOnboardingComplete(HomeActivity.this)) {

                        AdvertManager.onDeepLinkOpened();
                        RateHelper.frozen = true;

                        OnboardingPrefs.onboardingShown = true;
                        if (!OnboardingPrefs.gdprPending) {
                            OnboardingPrefs.gdprPending = false;
                        }
                        // GDPR is marked pending when the stored flag is false or missing.
                        if (!getSharedPreferences(OnboardingPrefs.getOnboardingPrefsPath(), 0)
                                .getBoolean("seen_with_gdpr_with_xmode", false)) {
                            OnboardingPrefs.gdprPending = true;
                        }
                        Intent intent = new Intent(HomeActivity.this, OnboardingActivity.class);
                        startActivity(intent);
                    } else {

                        checkToShowOnboardingUpdates();

                    }
                }
            }
        }, 500);

        // Ads are checked on every start, including the one right after onCreate, which also
        // checked them.
        checkAds(hasInitialisedAdCheck);
        // Example: on a cold start onCreate counts the session and this branch only clears the
        // flag; on a return from the background the flag is false, so the session is counted here.
        if (sessionCountedInCreate) {
            sessionCountedInCreate = false;
        } else {
            //Initialise the app rate helper
            RateHelper.onSignificantEvent(getApplicationContext(), TAG);

            increaseRatePromptSessionCount();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Returns the top fragment tag, or null when the stack is empty.
     */
    public String peekFragment() {
        String peek = null;
        if (fragmentStack != null && !fragmentStack.empty())
            peek = fragmentStack.peek();

        return peek;
    }

    /**
     * Queues pops for every entry, replaces the container's contents and records the result as a
     * new entry. The tag stack is then reset to this one tag. Example: with tags A, B, C, after
     * the call only the new tag remains.
     */
    public void replaceFragment(BaseFragment fragmentToAdd) {
        AppLog.debug(TAG, "replaceFragment");
        try {
            clearBackStack();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragmentToAdd, fragmentToAdd.getFragmentTag())
                    .addToBackStack("" + fragmentNameTracker)
                    .commit();
            fragmentNameTracker++;
            fragmentStack.clear();
            fragmentStack.add(fragmentToAdd.getFragmentTag());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets placeholder texts "title" and "subtitle" so the toolbar's child TextViews can be found
     * by text: the subtitle view loses its background and padding, and the title view is set to 20
     * sp. The real title then goes back and the subtitle is emptied. Requires the support action
     * bar set in onCreate.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(0);
        actionBar.setTitle("title");
        actionBar.setSubtitle("subtitle");

        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            final View v = mToolbar.getChildAt(i);

            if (v instanceof TextView) {
                TextView text = ((TextView) v);
                if (text.getText().equals("subtitle")) {
                    text.setBackgroundColor((ContextCompat.getColor(getApplicationContext(), android.R.color.transparent)));
                    text.setPaddingRelative(0, 0, 0, 0);
                }
            }
            if (v instanceof TextView) {
                TextView text = ((TextView) v);
                if (text.getText().equals("title")) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }
        }

        // The slide back to position 0 starts on its own at the next frame without an explicit
        // start call.
        getToolbar().animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
        actionBar.setSubtitle("");
        actionBar.setTitle(mTitle);
        mToolbar.setTitle(mTitle);
        mToolbar.setVisibility(View.VISIBLE);
        setDefaultStatusBarPadding();
    }

    public void setActiveTab(int i) {
        // Selecting a tab runs the navigation listener, which clears to the root and opens that
        // tab's fragment.
        bottomNavigationView.setSelectedItemId(i);
    }

    public void setTitleFromFragment(String title) {
        // A null title is ignored. The title is stored even without a toolbar, so restoreActionBar
        // can use it later.
        if (title != null) {
            mTitle = title;
            if (mToolbar != null) {
                mToolbar.setTitle(title);
                restoreActionBar();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
