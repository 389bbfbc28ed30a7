package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.NotificationRegistrar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import ads.interstitial.InterstitialController;
import ads.interstitial.InterstitialListener;

import app.billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melvovio.advertising.ConsentChecker;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.notifications.PushNotificationHandler;
import com.melvovio.notifications.TokenListenerAdapter;
import com.melvovio.notifications.TokenRegistrar;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.AcknowledgementsActivity;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.RateAppActivity;
import com.teldera.buslondon.library.managers.AdvertManager;
import com.teldera.buslondon.library.onboarding.updates.OnboardingUpdatesActivity;

import config.RemoteConfig;

import config.BillingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import analytics.AnalyticsTracker;

/**
 * Implements both listener interfaces so the fragment itself is the click handler for every row
 * and the listener handed to the interstitial debug action.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener, InterstitialListener {

    /**
     * Event names passed to AnalyticsTracker.logEvent from onClick, one per row, so each kind of
     * tap is counted separately.
     */
    private static final String ANALYTICS_SCREEN_NAME = "About_Screen";
    private static final String ANALYTICS_COMPANY_TWITTER_ACTION = "About_Company_Twitter";
    private static final String ANALYTICS_COMPANY_FACEBOOK_ACTION = "About_Company_Facebook";
    private static final String ANALYTICS_COMPANY_SITE = "About_teldeRa_Site";
    private static final String ANALYTICS_PRIVACY_ACTION = "About_Privacy";
    private static final String ANALYTICS_TERMS_ACTION = "About_Terms";
    private static final String ANALYTICS_ACKNOWLEDGEMENTS_ACTION = "About_Acknowledgements";
    private static final String ANALYTICS_ONBOARDING_ACTION = "About_Onboarding";
    private static final String ANALYTICS_ONBOARDING_UPDATES_ACTION = "About_Onboarding_Updates";
    private static final String ANALYTICS_RATE_ACTION = "About_Rate";
    private static final String ANALYTICS_SHARE_ACTION = "About_Share";
    private static final String ANALYTICS_APP_VERSION_ACTION = "About_App_Version";
    private static final String ANALYTICS_SUPPORT = "About_Support_Email";
    private static final String ANALYTICS_ANALYTICS_ON = "About_Analytics_On";
    private static final String ANALYTICS_ANALYTICS_OFF = "About_Analytics_Off";
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Screen name reported to analytics on each onResume.
     */
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "About";
    private static final String TAG = "AboutFragment";
    /**
     * Number of long presses that are ignored before the hidden rows appear; the debug panel needs
     * one more press after that.
     */
    private static final int EXPECTED_LONG_PRESS = 3;
    /**
     * Remote config keys read once in onCreateView to fill the remote-config label.
     */
    private static final String INTERSTITIAL_REFRESH_ENABLED = "ad_interstitial_refresh_enabled";
    private static final String INTERSTITIAL_REFRESH_RATE = "ad_interstitial_refresh_seconds";
    private LinearLayout fullLayout;
    /**
     * These cards keep whatever visibility the layout gives them until refreshDebugMenu makes both
     * visible.
     */
    private CardView hiddenProxyCardView;
    private CardView hiddenDevCardView;
    /**
     * Container that every debug label and button is added to; it is null until onCreateView
     * assigns it, so no debug helper may run before that.
     */
    private LinearLayout debugLayout;
    /**
     * Filled from the package info in onCreateView; they stay null and 0 if that lookup fails, and
     * both appear in the version label and the support email.
     */
    private String versionName;
    private int versionCode;
    /**
     * Counts every long press on the image pane, including those after the panel opens; the count
     * is only compared against the threshold and its successor.
     */
    private int longPressCount = 0;
    /**
     * Read from a string resource in onCreateView and copied into the support email body.
     */
    private String proxyCode;
    /**
     * Set to this fragment in onCreateView and passed to the ad manager when an interstitial is
     * forced from the debug panel.
     */
    private InterstitialListener statusListener;
    /**
     * Stays empty until the asynchronous token callback started in onCreateView runs, so a support
     * email composed before then carries an empty token.
     */
    public String firebaseToken = "";
    /**
     * Written from a background task in onCreateView; it reads empty until that task finishes and
     * becomes null if no info object is returned.
     */
    public String advertID = "";

    /**
     * Stores the section number in the arguments bundle rather than a field, so the platform keeps
     * it when it recreates the fragment.
     */
    public static AboutFragment newInstance(int sectionNumber) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plain, non-title label.
     */
    private void addTextLabel(String title) {
        addTextLabel(title,false);
    }

    /**
     * Adds a selectable TextView to the debug panel; title labels get bold medium text with
     * vertical margins so they separate the panel's sections.
     */
    private void addTextLabel(String title, boolean isTitle) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextIsSelectable(true);
        //Make the level two a title style (cmon Android, bolding isn't good enough)
        if (isTitle) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextAppearance(android.R.style.TextAppearance_Medium);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8 dp margins are converted to pixels so the spacing scales with screen density.
            params.topMargin = AppUtils.dpToPx(8.0F);
            params.bottomMargin = AppUtils.dpToPx(8.0F);
            textView.setLayoutParams(params);
        }

        // Requires debugLayout to be assigned already, which only happens in onCreateView.
        debugLayout.addView(textView);
    }

    private void addButton(String title, View.OnClickListener clicker) {
        // Buttons use the activity as context, so this must run while the fragment is attached.
        Button button = new Button(getActivity());
        button.setText(title);
        button.setOnClickListener(clicker);
        debugLayout.addView(button);
    }

    /**
     * Runs on the fourth long press: a short vibration, then the three development rows hidden in
     * onCreateView are shown.
     */
    private void handleLongPressFirst(final RelativeLayout pushTokenRow, final RelativeLayout proxyRow, final RelativeLayout remoteConfigRow) {
        //reveal hidden development rows
        vibrate();
        pushTokenRow.setVisibility(View.VISIBLE);
        proxyRow.setVisibility(View.VISIBLE);
        remoteConfigRow.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the support address once remote config is ready; an empty remote value falls back to
     * the bundled default string.
     */
    private void loadSupportEmailText(TextView emailTextView) {
        String remoteSupportEmail = RemoteConfig.getInstance().getString("support_email");
        if(remoteSupportEmail.length() == 0)
        {
            remoteSupportEmail = getString(R.string.support_email_default);
        }
        emailTextView.setText(remoteSupportEmail);
    }

    /**
     * Called from the push token callback; the token is logged and kept for the support email.
     */
    private void storeFirebaseToken(String token) {
        AppLog.log(TAG, "ABOUT DEBUG token = " + token);
        firebaseToken = token;
    }

    private static void logInstanceId(String instanceId) {
        AppLog.log(TAG, "ABOUT DEBUG instanceId = " + instanceId);
    }

    /**
     * Throws an unchecked exception from the click handler; nothing catches it, so the app process
     * terminates.
     */
    private static void crashApp(View view)
    {
        AppLog.log(TAG, "User clicked to Crash App");
        throw new RuntimeException("Test Crash"); // Force a crash
    }

    /**
     * Sets the same global flag as enableVerboseLogging, so the two buttons have the same effect
     * on AppLog.
     */
    private static void enableLogging(View view)
    {
        AppLog.log("j", "enableLogging");
        AppLog.enabled = true;
    }

    /**
     * Flips the notification test flag stored in preferences, re-registers the device with the new
     * state and redraws the panel so its status label updates.
     */
    private void toggleTestMode(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        Context context = getActivity();
        AppLog.log("j", "toggleTestMode");
        // Requires the registrar handler's delegate to be a TokenRegistrar, or the cast
        // throws.
        TokenRegistrar notificationService = (TokenRegistrar) registrar.handler.delegate;
        boolean testModeEnabled = false;
        SharedPreferences preferences = context.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Any stored value other than "f" counts as enabled; a missing key defaults to "f", so the
        // first toggle turns test mode on.
        if (preferences.getString("notification_test_enabled", "f").equalsIgnoreCase("f")) {
            editor.putString("notification_test_enabled", "t");
            testModeEnabled = true;
        } else {
            editor.putString("notification_test_enabled", "f");
        }
        editor.apply();
        // The flag is copied into a variable that is never reassigned because the lambda below may
        // only capture effectively final locals, and testModeEnabled is assigned twice.
        boolean sendTestMode = testModeEnabled;
        // Registration waits for the token callback, so it is sent asynchronously after this
        // method returns.
        notificationService.requestToken(token -> notificationService.sendRegistration(context, sendTestMode, token));
        // apply updates the in-memory preferences at once, so the rebuilt panel already reads the
        // new value even if the disk write is still pending.
        refreshDebugMenu();
    }

    /**
     * Opens the system share chooser with the token as plain text, e.g. "Token = abc123".
     */
    private void shareToken(String token)
    {
        String txt = "Token = " + token;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Token");
        share.putExtra(Intent.EXTRA_TEXT, txt);
        startActivity(Intent.createChooser(share, "Share With"));
    }

    /**
     * The token arrives in a callback, so the share sheet opens only once the handler delivers it.
     */
    private void requestToken(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        AppLog.log("j", "getToken");
        registrar.handler.getToken(token -> shareToken(token));
    }

    /**
     * Builds a fake message of type "SIMPLE" with no link and posts it as a local notification
     * through the shared TokenRegistrar.
     */
    private void fakeSimpleNotification(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        FragmentActivity activity = getActivity();
        AppLog.log("j", "fakeSimpleNotification");
        PushNotificationHandler handler = registrar.handler;
        TokenRegistrar.getInstance().showLocalNotification(activity, handler.createFakeMessage(activity, "SIMPLE", null));
    }

    /**
     * Same path as the simple case but with the "URL" message type.
     */
    private void fakeUrlNotification(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        FragmentActivity activity = getActivity();
        AppLog.log("j", "fakeUrlNotification");
        PushNotificationHandler handler = registrar.handler;
        TokenRegistrar.getInstance().showLocalNotification(activity, handler.createFakeMessage(activity, "URL", null));
    }

    /**
     * Posts a "DEEPLINK" message whose link is the app's deep-link scheme followed by
     * "://routeplan".
     */
    private void fakeDeepLinkNotification(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        Context context = getActivity();
        AppLog.log("j", "fakeDeepLinkNotification");
        PushNotificationHandler handler = registrar.handler;
        String deepLink = context.getString(R.string.deep_link_scheme) + "://routeplan";
        TokenRegistrar.getInstance().showLocalNotification(context, handler.createFakeMessage(context, "DEEPLINK", deepLink));
    }

    /**
     * Same as the deep-link case but with a "wrong-link" path, to show how an unmatched link is
     * handled; it logs the same text as the working case.
     */
    private void showBrokenDeepLink(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        Context context = getActivity();
        AppLog.log("j", "fakeDeepLinkNotification");
        PushNotificationHandler handler = registrar.handler;
        String deepLink = context.getString(R.string.deep_link_scheme) + "://wrong-link";
        TokenRegistrar.getInstance().showLocalNotification(context, handler.createFakeMessage(context, "DEEPLINK", deepLink));
    }

    /**
     * Instead of posting a notification, hands the fake message straight to the handler as if it
     * had arrived in an intent, so its in-app action runs immediately.
     */
    private void showFakePopup(View view)
    {
        NotificationRegistrar registrar = NotificationRegistrar.getInstance();
        FragmentActivity activity = getActivity();
        AppLog.log("j", "fakePopup");
        PushNotificationHandler handler = registrar.handler;
        Intent intent = new Intent();
        intent.setAction("intentRemoteMessage");
        // The serialized fake message goes in under the same key as the action. handleIntent
        // receives it before executeAction is called.
        intent.putExtra("intentRemoteMessage",
                TokenRegistrar.getInstance().extractBundle(handler.createFakeMessage(activity, "SIMPLE", null)));
        handler.handleIntent(activity, intent);
        handler.executeAction(activity);
    }

    /**
     * Sets the global server selector to the value the production button uses, then refreshes the
     * notification register URL so registration follows the new base URL.
     */
    private void activateProductionServer(View view) {
        ApiUrls.server = 1;
        NotificationRegistrar.getInstance().updateRegisterUrl(getActivity());
        Toast.makeText(getActivity(), "Production Server Activated", Toast.LENGTH_SHORT).show();
        AppLog.log(TAG, "url: " + ApiUrls.INSTANCE.resolveBaseUrl());
    }

    /**
     * Mirror of the production handler with the staging value; later calls to resolveBaseUrl,
     * including the ping request, use the new server.
     */
    private void activateStagingServer(View view) {
        ApiUrls.server = 2;
        NotificationRegistrar.getInstance().updateRegisterUrl(getActivity());
        Toast.makeText(getActivity(), "Staging Server Activated", Toast.LENGTH_SHORT).show();
        AppLog.log(TAG, "url: " + ApiUrls.INSTANCE.resolveBaseUrl());
    }

    /**
     * The typed text is used verbatim as the event name and sent with an empty parameter bundle.
     */
    private void sendAnalyticEvent(EditText editText, View view)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        String textEntered = editText.getText().toString();
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(textEntered, bundle);
    }

    /**
     * Starts the ping asynchronously; the toast appears immediately, before any response, and the
     * result is only written to the log by httpListener.
     */
    private void pingMe(View view)
    {
        makePingURLRequest();
        Log.d("Debug PingMe", "sent");
        final Context context = getActivity();
        Toast.makeText(context, "ping me sent", Toast.LENGTH_LONG).show();
    }

    /**
     * Switches the extra query string between "&debug=t" and empty; makePingURLRequest appends it
     * to the ping URL, e.g. base + ping path + "&debug=t".
     */
    private void toggleDebugRequestId(View view)
    {
        if (ApiUrls.extraParams == "")
        {
            ApiUrls.extraParams = "&debug=t";
            Toast.makeText(getActivity(), "debugRID added", Toast.LENGTH_LONG).show();
            Log.d("debugRID", "added");
        }
        else
        {
            ApiUrls.extraParams = "";
            Toast.makeText(getActivity(), "debugRID removed", Toast.LENGTH_LONG).show();
            Log.d("debugRID", "removed");
        }
    }

    private static void enableVerboseLogging(View view)
    {
        AppLog.enabled = true;
    }

    /**
     * Consumes the remove-ads purchase through the billing singleton; consuming a purchase gives
     * up ownership, which the button label calls non-reversible.
     */
    private static void consumeRemoveAds(View view) {
        BillingManager.getInstance().consumePurchase("remove_ads");
    }

    /**
     * Asks the ad manager to show a campaign now with a "debug" label, reporting back through the
     * interstitial callbacks below.
     */
    private void showInterstitialAd(View view) {
        AdvertManager.getAdvertState().showCampaignNow(getActivity(),statusListener,"debug");
    }

    /**
     * Opens the rating activity with this fragment's tag as the event location.
     */
    private void showRatingPrompt(View view) {
        AppLog.log(TAG, "User clicked to show rating prompt");
        Intent i = new Intent();
        i.setClass(getActivity(), RateAppActivity.class);
        i.putExtra("eventLocation", TAG);
        getActivity().startActivity(i);
    }

    /**
     * Consumes once for each held purchase whose SKUs include the lifetime subscription, showing a
     * toast each time; with no matching purchase nothing happens.
     */
    private void consumeLifetimeSubscription(View view) {
        AppLog.log(TAG, "User clicked to consume lifetime subscription");
        for (Purchase purchase : BillingManager.getInstance().purchases) {
            if (purchase.getSkus().contains("lifetime_subscription")) {
                BillingManager.getInstance().consumePurchase("lifetime_subscription");
                Toast.makeText(getContext(), "consumed lifetime subscription", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The three interstitial callbacks only log, so forcing an ad from the debug panel has no
     * other effect on this screen.
     */
    @Override
    public void onInterstitialDismissed(Context context) {
        AppLog.log("TAG","onInterstitialDismissed");
    }

    @Override
    public void onInterstitialShown(Context context) {
        AppLog.log("TAG","onInterstitialShown");
    }

    @Override
    public void onInterstitialFailed(InterstitialController.Callback callback) {
        AppLog.log("TAG","onInterstitialFailed");
    }

    /**
     * Rebuilds the whole debug panel; it runs on the fifth long press and after each test-mode
     * toggle.
     */
    private void refreshDebugMenu() {
        // Clearing first keeps repeated calls from stacking a second copy of every label and
        // button.
        debugLayout.removeAllViews();

        TextView t = new TextView(getActivity());
        t.setText("Here be dragons ...");
        t.setTextSize(20);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        debugLayout.addView(t);

        // The hidden cards are revealed together with the panel so all development information
        // shows at once.
        hiddenProxyCardView.setVisibility(View.VISIBLE);
        hiddenDevCardView.setVisibility(View.VISIBLE);

        addTextLabel("Ad Library Version: release");
        addTextLabel("Third Party Versions");

        // A fixed list of version labels printed verbatim, each indented with tabs.
        String thirdPartyVersions[] = {
                "Admob [20.5.0]",
                "Mopub [5.18.0.0]",
                "Facebook FAN [6.8.0.0]",
                "App Lovin [10.3.4.0]",
                "Fyber [7.8.4.0]",
                "Google Consent [1.0.8]",
                "Presage [5.1.0]",
                "Presage Adapter [5.4.1]",
        };

        for( String party : thirdPartyVersions) {
            if (party != null) addTextLabel("\t\t\t\t" + party);
        }

        // Shows whatever the background lookup has stored so far, which may still be empty right
        // after the screen opens.
        addTextLabel("Advertising id: " + advertID);

        TextView firebaseTextLabel = new TextView(getActivity());
        firebaseTextLabel.setText("\n Firebase");
        debugLayout.addView(firebaseTextLabel);

        TextView firebaseLabelProjectText = new TextView(getActivity());
        // FirebaseApp.getInstance returns the default app and throws if it has not been
        // initialised, so this panel relies on Firebase being set up at startup.
        firebaseLabelProjectText.setText("\t\t\t\t Firebase Project: " + FirebaseApp.getInstance().getOptions().getProjectId());
        debugLayout.addView(firebaseLabelProjectText);

        TextView firebaseLabelAppIdText = new TextView(getActivity());
        firebaseLabelAppIdText.setText("\t\t\t\t Firebase Id: " + FirebaseApp.getInstance().getOptions().getApplicationId());
        debugLayout.addView(firebaseLabelAppIdText);

        addButton("Enable Logs", AboutFragment::enableVerboseLogging);
        addButton("Consume Remove Ads (Non Reversible)", AboutFragment::consumeRemoveAds);
        addButton("Show Interstitial", this::showInterstitialAd);
        addButton("Show Rating Prompt", this::showRatingPrompt);
        addButton("Consume lifetime subscription", this::consumeLifetimeSubscription);
        // Only the explicit "no" mode switches to night; every other mode, including
        // follow-system, goes to the explicit day mode.
        addButton("Toggle Dark Mode", v -> {
            AppLog.log(TAG, "User clicked to toggle dark mode");
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        });

        addButton("\uD83D\uDCA5 CRASH THE APP \uD83D\uDCA5", AboutFragment::crashApp);

        addTextLabel("Notifications", true);

        // The "notset" default lets the label tell a never-toggled device apart from one
        // explicitly set to "f".
        String testModeStatus = getActivity().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
                .getString("notification_test_enabled", "notset");

        addTextLabel("Test Mode: " + testModeStatus);

        // A missing last-check time reads as 0, so the label then shows the epoch start in the
        // device's time zone.
        Calendar lastCheck = Calendar.getInstance();
        lastCheck.setTimeInMillis(getActivity().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE)
                .getLong("last_check", 0L));
        addTextLabel("Last Register: " + lastCheck.getTime().toString());

        addButton("Enable Notification Logs", AboutFragment::enableLogging);

        addButton("Toggle Test Mode", this::toggleTestMode);
        addButton("Share Token", this::requestToken);

        addButton("Fake Notification", this::fakeSimpleNotification);
        addButton("Fake Url Notification", this::fakeUrlNotification);
        addButton("Fake Deep Link Notification", this::fakeDeepLinkNotification);
        addButton("Broken Deep Link Notification", this::showBrokenDeepLink);
        addButton("Fake Popup", this::showFakePopup);

        addTextLabel("Server", true);
        LinearLayout serverSelector = new LinearLayout(getActivity());
        serverSelector.setOrientation(LinearLayout.HORIZONTAL);
        serverSelector.setGravity(Gravity.CENTER_HORIZONTAL);
        serverSelector.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button productionButton = new Button(getActivity());
        productionButton.setText("Prd");
        // Both server buttons sit in one horizontal row, centred under the "Server" title.
        productionButton.setOnClickListener((v)-> activateProductionServer(v));
        Button stagingButton = new Button(getActivity());
        stagingButton.setText("Stg");
        stagingButton.setOnClickListener(this::activateStagingServer);
        serverSelector.addView(productionButton);
        serverSelector.addView(stagingButton);

        debugLayout.addView(serverSelector);

        addTextLabel("Debug", true);

        // The EditText is captured by the send button's lambda, so the event name is read at tap
        // time, not when the panel is built.
        EditText editText = new EditText(getActivity());
        editText.setHint("Analytic event to test e.g. user_seen_onboarding");
        // The two gravity flags occupy separate bits, so adding them has the same effect as OR-ing
        // them.
        editText.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        debugLayout.addView(editText);
        addButton("Send Analytic Event", v -> sendAnalyticEvent(editText, v));
        addButton("Ping Me", this::pingMe);
        addButton("Toggle Debug Request", this::toggleDebugRequestId);
    }

    /**
     * Composing waits for remote config so the support address, which may come from it, is
     * available.
     */
    private void sendSupportEmail() {
        RemoteConfig.getInstance().whenReady(result -> composeSupportEmail());
    }

    /**
     * Delegates the home button to the activity's back handling and returns true to mark the event
     * as handled.
     */
    @Override
    public boolean handleHomeButton() {
        getHomeActivity().onBackPressed();
        return true;
    }

    /**
     * Builds the diagnostic email body and subject and hands them to the email helper; fields not
     * yet filled in appear as empty or "null".
     */
    private void composeSupportEmail() {

        // Any held purchase marks the sender as a paying user, which tags the consent line and the
        // subject.
        boolean vipUser = BillingManager.getInstance().hasPurchases();
        // Time with offset in a fixed UK locale, e.g. "14:05:09 +0100", so the digits look the
        // same whatever the device language.
        DateFormat df = new SimpleDateFormat("HH:mm:ss ZZZ", Locale.UK);
        // The leading blank lines leave room above the details for the user's own text, and the
        // dashed line closes the block.
        String supportMessage = "\n\n\n" +
                getString(R.string.support_email_body_details) +
                "\n- " +
                getString(R.string.app_name) +
                " v" +
                this.versionName +
                " (" +
                this.versionCode +
                ")" +
                "\n- " +
                Build.MANUFACTURER +
                " " +
                Build.MODEL +
                " (" +
                Build.DEVICE +
                "): " +
                getString(R.string.support_email_body_os) +
                " " +
                Build.VERSION.RELEASE +
                "\n- " +
                getString(R.string.support_email_body_proxy) +
                " " +
                this.proxyCode +
                "\n- " +
                getString(R.string.support_email_body_ad_id) +
                " " +
                this.advertID +
                "\n- " +
                getString(R.string.support_email_body_root) +
                " " +
                BillingHelper.isRooted() +
                "\n- " +
                getString(R.string.support_email_body_firebase_token) +
                " " +
                this.firebaseToken +
                "\n- " +
                getString(R.string.support_email_body_consent) +
                "\n- " +
                (vipUser ?  ConsentChecker.getInstance().getConsentStatus(getContext()) + " (IAP)" : ConsentChecker.getInstance().getConsentStatus(getContext())) +
                "\n" +
                df.format(new Date()) +
                " " +
                Locale.getDefault().getCountry() +
                "_" +
                Locale.getDefault().getLanguage() +
                "\n----------\n\n\n";

        // Same empty-string fallback as loadSupportEmailText, so the recipient matches the address
        // shown on screen.
        String remoteSupportEmail = RemoteConfig.getInstance().getString("support_email");
        if(remoteSupportEmail.length() == 0)
        {
            remoteSupportEmail = getString(R.string.support_email_default);
        }

        // Paying users get " VIP " between the full app name and the subject words; others get a
        // single space.
        String supportSalutation = BillingManager.getInstance().hasPurchases() ?
                getString(R.string.app_name_full) + " VIP " +
                getString(R.string.support_email_subject_start) +
                " " +
                getString(R.string.support_email_subject_end) :
                getString(R.string.app_name_full) +
                " " +
                getString(R.string.support_email_subject_start) +
                " " +
                getString(R.string.support_email_subject_end);
        AppUtils.sendEmail(getActivity(), remoteSupportEmail, supportSalutation, supportMessage);
    }

    /**
     * Both the rate row and the version row open the store listing through this helper.
     */
    private void openAppPlayStore() {
        AppUtils.openPlayStore(getActivity());
    }

    /**
     * Shares plain text made of the formatted share message, a blank line and the store URL prefix
     * followed by this package name.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = String.format(getString(R.string.about_share_message), getString(R.string.app_name_full));
        shareBody += "\n\n";
        shareBody += getString(R.string.market_url_http) + getActivity().getPackageName();

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.about_item_share)));
    }

    /**
     * Starts the acknowledgements activity from the home activity.
     */
    private void showAcknowledgements() {
        Intent acknowledgementsIntent = new Intent(getHomeActivity(), AcknowledgementsActivity.class);
        startActivity(acknowledgementsIntent);
    }

    /**
     * Only reachable when the onboarding-updates row is visible, which onCreateView decides with
     * isOnboardingUpdatesEnabled.
     */
    private void showOnboardingUpdates() {
        Context context = getActivity();
        context.startActivity(new Intent(context, OnboardingUpdatesActivity.class));
    }

    private void openLink(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openLink, takes a full URL as given and only catches the case where no app can open
     * it.
     */
    private void openUrl(String url) {
        AppLog.log(TAG, "openUrl");
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.about_title);
    }

    /**
     * Tag the base fragment uses to identify this screen.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        getHomeActivity().setTitle(getString(R.string.about_title));
        // Must be set before any debug action can force an interstitial.
        statusListener = this;

        // The up arrow is enabled only when the host activity has a support action bar.
        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RelativeLayout supportRow = (RelativeLayout)rootView.findViewById(R.id.about_row_support);
        RelativeLayout teldeRaSiteRow = (RelativeLayout)rootView.findViewById(R.id.about_row_mx_web);

        RelativeLayout versionNumberRow = (RelativeLayout)rootView.findViewById(R.id.about_row_version);

        RelativeLayout companyFacebookRow = (RelativeLayout)rootView.findViewById(R.id.about_row_company_facebook);
        RelativeLayout companyTwitterRow = (RelativeLayout)rootView.findViewById(R.id.about_row_company_twitter);
        RelativeLayout termsRow = (RelativeLayout)rootView.findViewById(R.id.about_row_terms);
        RelativeLayout privacyRow = (RelativeLayout)rootView.findViewById(R.id.about_row_company_privacy);
        RelativeLayout acknowledgementsRow = (RelativeLayout)rootView.findViewById(R.id.about_row_acknowledgements);

        RelativeLayout rateRow = (RelativeLayout)rootView.findViewById(R.id.about_row_rate);
        RelativeLayout shareRow = (RelativeLayout)rootView.findViewById(R.id.about_row_share);

        RelativeLayout onboardingUpdateRow = (RelativeLayout)rootView.findViewById(R.id.about_row_onboarding_updates);
        hiddenProxyCardView = (CardView)rootView.findViewById(R.id.about_hidden_proxy_card);
        hiddenDevCardView = (CardView)rootView.findViewById(R.id.about_hidden_dev_card);
        TextView analyticsUberEnabledRow = (TextView) rootView.findViewById(R.id.preferences_row);
        RelativeLayout ubiquityUberEnabledRow = (RelativeLayout) rootView.findViewById(R.id.about_row_uber_enabled);

        // Both rows are hidden on every creation, whatever the layout declares.
        analyticsUberEnabledRow.setVisibility(View.GONE);
        ubiquityUberEnabledRow.setVisibility(View.GONE);

        RelativeLayout pushTokenRow = (RelativeLayout)rootView.findViewById(R.id.about_row_hidden_push_token);
        RelativeLayout proxyRow = (RelativeLayout)rootView.findViewById(R.id.about_row_hidden_proxy);
        ImageView logoImage = (ImageView)rootView.findViewById(R.id.about_logo_image);
        RelativeLayout remoteConfigRow = (RelativeLayout)rootView.findViewById(R.id.about_row_hidden_remote_config);
        fullLayout = (LinearLayout) rootView.findViewById(R.id.about_detail_pane);
        debugLayout = (LinearLayout) rootView.findViewById(R.id.about_debug_layout);

        //set to gone so we can turn it on
        pushTokenRow.setVisibility(View.GONE);
        proxyRow.setVisibility(View.GONE);
        remoteConfigRow.setVisibility(View.GONE);

        ViewGroup companyImagePane = (ViewGroup) rootView.findViewById(R.id.about_image_pane);
        // The long-press handler reads and increments longPressCount, so the count carries across
        // presses for as long as this fragment instance lives.
        companyImagePane.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // With a threshold of 3, presses one to three do nothing, the fourth (count 3)
                // reveals the hidden rows, the fifth (count 4) opens the panel, and any later
                // press only increments the count.
                if (longPressCount == EXPECTED_LONG_PRESS)
                {
                    handleLongPressFirst(pushTokenRow, proxyRow, remoteConfigRow);
                }
                else if (longPressCount == EXPECTED_LONG_PRESS+1) //first long press opens the doors. The next shows the menu
                {
                    //show dev settings
                    vibrate();

                    //rotate image
                    RotateAnimation animation = new RotateAnimation(0f, 350f, logoImage.getWidth() / 2, logoImage.getHeight() / 2);
                    // The logo turns 350 degrees about its centre at constant speed, 200 ms per
                    // turn; a repeat count of 2 plays it three times.
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(2);
                    animation.setDuration(200);
                    logoImage.startAnimation(animation);

                    refreshDebugMenu();
                }
                // Returning true consumes the long press so no click follows it.
                longPressCount++;
                return true;
            }
        });

        // Every row sends its taps to onClick, which tells them apart by view id.
        supportRow.setOnClickListener(this);
        teldeRaSiteRow.setOnClickListener(this);
        versionNumberRow.setOnClickListener(this);
        companyFacebookRow.setOnClickListener(this);
        companyTwitterRow.setOnClickListener(this);
        termsRow.setOnClickListener(this);
        privacyRow.setOnClickListener(this);
        acknowledgementsRow.setOnClickListener(this);
        rateRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        onboardingUpdateRow.setOnClickListener(this);

        pushTokenRow.setOnClickListener(this);

        TextView versionNumberTextView = (TextView)rootView.findViewById(R.id.about_version);
        TextView copyrightTextView = (TextView)rootView.findViewById(R.id.copyright);
        TextView cidTextView = (TextView)rootView.findViewById(R.id.about_proxy_number);
        TextView dataAndAnalyticsReadMore = (TextView)rootView.findViewById(R.id.analytics_and_data_read_more);
        TextView remoteConfigTextView = (TextView)rootView.findViewById(R.id.about_remote_config);

        dataAndAnalyticsReadMore.setMovementMethod(LinkMovementMethod.getInstance());
        copyrightTextView.setText(getString(R.string.about_copyright, Year.now().getValue()));

        // Rows for onboarding updates are hidden unless the bundled JSON declares a non-zero
        // version.
        final boolean isOnboardingUpdatesEnabled = isOnboardingUpdatesEnabled();
        if (!isOnboardingUpdatesEnabled) onboardingUpdateRow.setVisibility(View.GONE);

        final TextView appSupportEmailTextView = (TextView)rootView.findViewById(R.id.about_app_email);

        // The email label is filled only once remote config reports ready, so it may appear blank
        // briefly.
        RemoteConfig.getInstance().whenReady(result -> loadSupportEmailText(appSupportEmailTextView));

        // Any exception here skips the rest of the block, e.g. a failed version lookup also leaves
        // the id, token and remote-config labels unset.
        try {
            if (getActivity() != null) {
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0)
                        .versionName;
                // The package info is fetched twice, once for each value; both reads need an
                // attached activity.
                versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            }

            // The proxy code comes from the application context, so it does not depend on the
            // fragment being attached.
            proxyCode = BusLondonApplication.getAppContext().getString(R.string.cid);
            if (proxyCode != null) {
                cidTextView.setText(proxyCode);
            }

            if (versionName != null) {
                versionNumberTextView.setText(versionName + " (" + versionCode + ")");
            }

            //fetch the push token and instance id for debugging
            PushNotificationHandler.getInstance().getToken(token -> {
                // The token lands in the field asynchronously; readers before the callback see an
                // empty string.
                storeFirebaseToken(token);
            });

            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            // The installation id is only logged; nothing on screen shows it.
            TokenRegistrar.getInstance().fetchInstallationId(new TokenListenerAdapter(pushNotificationHandler, instanceId -> {
                logInstanceId(instanceId);
            }));

            // Shows the interstitial flag and refresh value as they are when the view is created;
            // later remote config updates do not change this label.
            remoteConfigTextView.setText("Interstitials enabled: " + RemoteConfig.getInstance().getBoolean(INTERSTITIAL_REFRESH_ENABLED) +
                    "\nRefresh rate: " + RemoteConfig.getInstance().getLong(INTERSTITIAL_REFRESH_RATE));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The advertising id lookup blocks and is not allowed on the main thread, so it runs on
        // the AsyncTask pool and only writes the field.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //grab advert id, do not do on UI thread
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
                    // A null info object leaves the field null rather than empty.
                    advertID = (adInfo != null) ? adInfo.getId() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Switch analyticsSwitch = rootView.findViewById(R.id.analytics_and_data_switch);
        // The initial state is set before the listener is attached, so showing the current opt-in
        // state does not trigger an opt-in or opt-out.
        analyticsSwitch.setChecked(AnalyticsManager.getInstance().isAnalyticsOptedIn(getContext()));
        analyticsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AnalyticsTracker.optIn(getActivity());
            } else {
                FragmentActivity activity = getActivity();
                // The opt-out event is logged before the user is opted out, while analytics is
                // still enabled.
                AnalyticsManager.getInstance().logEventToFirebase("About_Analytics_OptOut");
                AnalyticsManager.getInstance().optUserOut(activity);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items contributed by the host, leaving only what the superclass
        // adds.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, so returning to this screen counts as another view.
        AnalyticsTracker.logScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        // Support and website taps are handled here; their ids match no case in the switch below,
        // which then falls to default.
        if (v.getId() == R.id.about_row_support)
        {
            AnalyticsTracker.logEvent(ANALYTICS_SUPPORT);

            sendSupportEmail();
        }
        else if (v.getId() == R.id.about_row_mx_web)
        {
            AnalyticsTracker.logEvent(ANALYTICS_COMPANY_SITE);

            openLink(getString(R.string.about_item_info_website_melvovio));
        }

        switch (v.getId()) {
            case R.id.about_row_acknowledgements:
                AnalyticsTracker.logEvent(ANALYTICS_ACKNOWLEDGEMENTS_ACTION);
                showAcknowledgements();
                break;
            case R.id.about_row_share:
                AnalyticsTracker.logEvent(ANALYTICS_SHARE_ACTION);
                shareApp();
                break;

            case R.id.about_row_rate:
                AnalyticsTracker.logEvent(ANALYTICS_RATE_ACTION);
                openAppPlayStore();
                break;

            case R.id.about_row_version:
                AnalyticsTracker.logEvent(ANALYTICS_APP_VERSION_ACTION);
                openAppPlayStore();
                break;

            case R.id.about_row_terms:
                AnalyticsTracker.logEvent(ANALYTICS_TERMS_ACTION);
                openLink(getString(R.string.terms_link));
                break;

            case R.id.about_row_company_facebook:
                AnalyticsTracker.logEvent(ANALYTICS_COMPANY_FACEBOOK_ACTION);
                openLink(getString(R.string.facebook_company_link));
                break;

            case R.id.about_row_company_twitter:
                AnalyticsTracker.logEvent(ANALYTICS_COMPANY_TWITTER_ACTION);
                openLink(getString(R.string.twitter_company_link));
                break;

            case R.id.about_row_company_privacy:
                AnalyticsTracker.logEvent(ANALYTICS_PRIVACY_ACTION);
                openLink(getString(R.string.privacy_link));
                break;

            case R.id.about_row_onboarding_updates:
                AnalyticsTracker.logEvent(ANALYTICS_ONBOARDING_UPDATES_ACTION);
                showOnboardingUpdates();
                break;
            default:
                break;
        }
    }

    /**
     * Sends an asynchronous GET to the base URL plus the ping path plus any debug parameter; the
     * response is only logged.
     */
    public void makePingURLRequest() {
        OkHttpClient client = new OkHttpClient();

        // The base URL depends on the server selected in the debug panel, e.g. staging once that
        // button is pressed.
        String debug_url = ApiUrls.INSTANCE.resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.debug_pingme) + ApiUrls.extraParams;
        Request.Builder pingBuilder = new Request.Builder();
        Request request = pingBuilder.url(debug_url).tag("debug_request").build();
        Call call = client.newCall(request);
        // Enqueuing through the Firebase Performance wrapper records the call's timing; the
        // callbacks run on an OkHttp thread, and since they only log, they never touch views.
        FirebasePerfOkHttpClient.enqueue(call, httpListener);
    }

    /**
     * A fixed 200 ms vibration; it needs an attached activity for the system service.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
    }

    /**
     * Returns true only when the bundled JSON has a "version" object with a non-zero
     * "versionNumber", e.g. {"version":{"versionNumber":2}} gives true and a value of 0, a missing
     * key, a missing file or malformed JSON give false.
     */
    private boolean isOnboardingUpdatesEnabled() {
        String onboardingScreen = null;
        boolean onboardingUpdates = false;
        try {
            final InputStream is = BusLondonApplication.getAppContext().getAssets().open("onboarding/onboardingUpdates.json");
            onboardingScreen = AppUtils.readStream(is);
            JSONObject screensObject = new JSONObject(onboardingScreen);
            JSONObject versionObject = screensObject.optJSONObject("version");
            if (versionObject != null && versionObject.optInt("versionNumber", 0) != 0) {
                onboardingUpdates = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return onboardingUpdates;
    }

    /**
     * Shared callback for ping requests; it only logs.
     */
    private final Callback httpListener = new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            Log.d("Debug PingMe", "onFailure");
            e.printStackTrace();
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            Log.d("Debug PingMe", "onRespoonse");
            // The body is never read, so the response is closed at once to release its connection.
            response.close();
        }
    };
}
