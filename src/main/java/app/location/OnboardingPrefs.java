/*
 * Holds onboarding flags as static fields and reads and writes the onboarding shared preferences.
 * isOnboardingComplete uses the stored flags and the current purchase state to decide whether
 * onboarding must run again. When a former subscriber has lost their purchase, it sets
 * subscriptionPending. markOnboardingCompleted reads that flag to decide on and parameterise the
 * privacy consent task, turns crash reporting collection on when it submits the task, records
 * completion in preferences and finally clears the flag.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvovio.advertising.ConsentChecker;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.managers.AdvertManager;

import java.util.Objects;

import app.billing.BillingManager;
import config.RemoteConfig;
import app.consent.PrivacyConsentTask;

public class OnboardingPrefs {
    /**
     * Created lazily on the first getInstance call; the flags below are static and do not depend
     * on this instance.
     */
    public static OnboardingPrefs _instance = null;
    public static boolean onboardingShown = false;
    public static boolean consentGiven = false;
    /** True while the onboarding screen is in front. */
    public static boolean onboardingActive = false;
    /** Set when onboarding opens for a user who has not yet seen the privacy (GDPR) step. */
    public static boolean gdprPending = false;
    public static boolean subscriptionPending = false;

    public static OnboardingPrefs getInstance() {
        if (_instance == null) {
            _instance = new OnboardingPrefs();
        }
        return _instance;
    }

    public static String getOnboardingPrefsPath() {
        return BusLondonApplication.instance.getString(R.string.onboarding_prefs_path);
    }

    public static boolean isOnboardingComplete(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the same file is written by markOnboardingCompleted.
        SharedPreferences sharedPreferences = context.getSharedPreferences(getOnboardingPrefsPath(), 0);
        boolean hasPurchases = BillingManager.getInstance().hasPurchases();
        boolean seenAsSub = sharedPreferences.getBoolean("seen_as_sub", false);
        // A user without this completion flag is always sent through onboarding, whatever their
        // purchase state.
        if (!sharedPreferences.getBoolean("seen_with_gdpr_with_xmode", false)) {
            return false;
        }
        // Onboarding was finished as a subscriber, but there is no longer a purchase
        if (!hasPurchases && seenAsSub) {
            // Read and then cleared by markOnboardingCompleted. For example, seen_as_sub true with
            // no purchases returns false and leaves this flag set until completion.
            subscriptionPending = true;
            return false;
        }
        return true;
    }

    public static void markOnboardingCompleted(Context context, boolean asSubscriber) {
        // A null context returns before anything is written, so subscriptionPending stays set.
        if (context == null) {
            return;
        }
        if (!asSubscriber) {
            ConsentChecker consentManager = ConsentChecker.getInstance();
            Objects.requireNonNull(consentManager);
            // Non-subscribers get the consent task in mode 0 only when consent is missing or a
            // lapsed subscription is pending. Otherwise nothing is submitted and crash collection
            // is left as it was.
            if (!ConsentChecker.getInstance().hasConsent(context) || subscriptionPending) {
                ConsentChecker freeConsentManager = ConsentChecker.getInstance();
                boolean pending = subscriptionPending;
                Objects.requireNonNull(freeConsentManager);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                RemoteConfig.getInstance().submit(new PrivacyConsentTask(context, pending, 0));
            }
        } else {
            ConsentChecker subscriberConsentManager = ConsentChecker.getInstance();
            boolean pending = subscriptionPending;
            Objects.requireNonNull(subscriberConsentManager);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            // Subscribers always get the task, in mode 1, carrying the pending flag captured
            // before it is cleared at the end.
            RemoteConfig.getInstance().submit(new PrivacyConsentTask(context, pending, 1));
        }
        AdvertManager.onDeepLinkOpened();
        SharedPreferences sharedPreferences = context.getSharedPreferences(getOnboardingPrefsPath(), 0);
        // Consent is set to true only if this separate key is already stored; this method never
        // writes that key.
        if (sharedPreferences.getBoolean("OnboardingWasCompleted", false)) {
            ConsentChecker.getInstance().setConsent(context, true);
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(context.getString(R.string.onboarding_prefs_key), true);
        edit.putBoolean("seen_with_gdpr_with_xmode", true);
        edit.putLong("date", System.currentTimeMillis());
        edit.putString("versionName", "2.8.0");
        edit.putInt("versionNo", 408);
        // Rewritten on every completion, so a later non-subscriber completion clears seen_as_sub,
        // while has_been_sub is written only when true and stays set.
        edit.putBoolean("seen_as_sub", asSubscriber);
        if (asSubscriber) {
            edit.putBoolean("has_been_sub", true);
        }
        edit.apply();
        if (subscriptionPending) {
            subscriptionPending = false;
        }
    }
}
