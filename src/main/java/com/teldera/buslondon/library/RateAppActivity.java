/*
 * Shows the app-rating prompt and records the user's answer in AppRatingPreferences. The four
 * button handlers take a View so they can serve as click handlers. Yes, never, and a feedback
 * email that sendEmail reports as sent each call markRatingActioned. Later, or leaving without a
 * yes or no, calls recordRatingCheck from the handler or from onDestroy. onCreate gathers the
 * version, advertising id and push token that the feedback email reports.
 */
package com.teldera.buslondon.library;

import app.utils.AppUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melvovio.advertising.ConsentChecker;
import com.melvovio.notifications.PushNotificationHandler;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.SubscriptionUpsellFragment;

import config.BillingHelper;

import config.RemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import analytics.AnalyticsTracker;

import app.billing.BillingManager;

/**
 * Activity for the app rating prompt.
 */
public class RateAppActivity extends Activity {

    public static final int UNSET = 0;
    /**
     * Set by the yes and no handlers; it stops onDestroy recording a check and makes onResume
     * finish the activity if it resumes after a response.
     */
    public boolean hasResponded;

    /**
     * Filled in the background; if the lookup has not finished when No is pressed the email shows
     * the empty default, and a null id prints as null.
     */
    public String advertisingId = ""; // Used for the support email
    public String firebaseToken = ""; // Used for the support email
    public String versionName = ""; // Used for the support email
    public int versionCode = 1; // Used for the support email

    public SharedPreferences ratingPrefs;
    public String eventLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras with eventLocation; recordRatingCheck calls
        // equalsIgnoreCase on it.
        eventLocation = b.getString("eventLocation");
        ratingPrefs = getSharedPreferences("AppRatingPreferences", 0);

        setContentView(R.layout.activity_rate_app);
        hasResponded = false;

        TextView theTextView = findViewById(R.id.rate_app_textview);
        String msg = getString(R.string.rate_info_title, getString(R.string.app_name_full));
        theTextView.setText(msg);

        // If the package lookup fails, the defaults (empty name and code 1) are reported.
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Get Advertising ID
        if (BusLondonApplication.instance != null) {
            // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on
            // AsyncTask's executor.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(RateAppActivity.this);
                        advertisingId = (adInfo != null ? adInfo.getId() : null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Fetch the latest Firebase device token
        PushNotificationHandler.getInstance().getToken(token -> firebaseToken = token);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing the prompt without yes or no still records when it was checked.
        if (!hasResponded) {
            recordRatingCheck();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ratingPrefs == null) {
            ratingPrefs = getSharedPreferences("AppRatingPreferences", 0);
        }

        // After a yes or no response, returning to this screen closes it.
        if(hasResponded) {
            finish();
        }

        AnalyticsTracker.logScreenView("RateAppActivity");
    }

    /**
     * Once this flag is set, resetRatingPrompt skips every later version upgrade. The time goes to
     * checkedTime, from which RateHelper counts the year before it may ask again.
     */
    public void markRatingActioned() {
        SharedPreferences.Editor editor = ratingPrefs.edit();
        editor.putBoolean("hasActionedRating", true);
        editor.putLong("checkedTime", System.currentTimeMillis());
        editor.apply();
    }

    public void recordRatingCheck() {
        SharedPreferences.Editor editor = ratingPrefs.edit();

        editor.putLong("checkedTime", System.currentTimeMillis());

        // Matching is case-insensitive; a prompt shown from the subscription upsell also marks the
        // IAP rating as dismissed and clears stepTwoHasBeenSeen.
        if(eventLocation.equalsIgnoreCase(SubscriptionUpsellFragment.TAG)) {
            editor.putBoolean("hasDismissedIAPRating", true);
            editor.putBoolean("stepTwoHasBeenSeen", false);
        }

        editor.apply();
    }

    public void dontAskButtonClicked(View view) {
        // hasResponded stays false, so onDestroy also runs recordRatingCheck after finish,
        // rewriting checkedTime.
        markRatingActioned();
        AnalyticsTracker.logEvent("RatingPromptResponse", "Event", "Never");
        finish();
    }

    public void laterButtonClicked(View view) {
        // onDestroy will call recordRatingCheck a second time, with a later time.
        recordRatingCheck();
        AnalyticsTracker.logEvent("RatingPromptResponse", "Event", "Later");
        finish();
    }

    public void noButtonClicked(View view) {
        hasResponded = true;

        boolean hasPurchases = BillingManager.getInstance().hasPurchases();

        // Formats time of day and zone offset only, for example 14:05:09 +0100; no calendar date.
        SimpleDateFormat isoDate = new SimpleDateFormat("HH:mm:ss ZZZ", Locale.UK);
        Date now = new Date();
        String currentDateandTime = isoDate.format(now);

        // Build email content
        final String body = "\n\n\n"
                + getString(R.string.support_email_body_details)
                + "\n- " + getString(R.string.app_name) + " v" + versionName + " (" + versionCode + ")"
                + "\n- " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE +
                "): " + getString(R.string.support_email_body_os) + " " + Build.VERSION.RELEASE
                + "\n- " + getString(R.string.support_email_body_proxy) + " " + BusLondonApplication.instance.getString(R.string.cid)
                + "\n- " + getString(R.string.support_email_body_ad_id) + " " + advertisingId
                + "\n- " + getString(R.string.support_email_body_root) + " " + BillingHelper.isRooted()
                + "\n- " + getString(R.string.support_email_body_firebase_token) + " " + firebaseToken
                + "\n- " + getString(R.string.support_email_body_consent)
                + "\n- " + (hasPurchases ? ConsentChecker.getInstance().getConsentStatus(this) + " (IAP)" : ConsentChecker.getInstance().getConsentStatus(this))
                + "\n" + currentDateandTime + " " + Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage()
                + "\n----------\n\n\n";

        final String subject = getString(R.string.app_name_full) + " " + getString(R.string.rating_email_subject_start)
                + " " + getString(R.string.support_email_subject_end);

        // The email is sent inside the fetch callback, so the address is read after fetching; an
        // empty support_email falls back to the default resource.
        RemoteConfig.getInstance().fetch(new Runnable() {
            @Override
            public void run() {
                String supportEmail = RemoteConfig.getInstance().getString("support_email");
                String emailAddress = supportEmail.length() == 0 ? getString(R.string.support_email_default) : supportEmail;
                // Only a true result from sendEmail marks the rating actioned; since hasResponded
                // is already true, a failed send records nothing, and the activity finishes either
                // way.
                if (AppUtils.sendEmail(RateAppActivity.this, emailAddress, subject, body)) {
                    markRatingActioned();
                    AnalyticsTracker.logEvent("RatingPromptResponse", "Event", "Feedback");
                }
                finish();
            }
        });
    }

    public void yesButtonClicked(View view) {
        hasResponded = true;
        // Whether the store opened is not checked; the rating is marked actioned regardless.
        AppUtils.openPlayStore(this);

        markRatingActioned();
        AnalyticsTracker.logEvent("RatingPromptResponse", "Event", "Yes");
        finish();
    }
}
