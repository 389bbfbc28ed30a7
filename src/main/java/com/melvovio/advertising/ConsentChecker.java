package com.melvovio.advertising;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Written for this build in place of the maker's advertising library (absent from the tree): keeps
 * the user's ad consent (GDPR) from onboarding in preferences. No consent, no interstitial.
 */
public class ConsentChecker {

    private static final String PREFS = "ad_consent";
    private static final String KEY = "consent";

    private static ConsentChecker instance;

    public static synchronized ConsentChecker getInstance() {
        if (instance == null) {
            instance = new ConsentChecker();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasConsent(Context context) {
        return prefs(context).getBoolean(KEY, false);
    }

    public void setConsent(Context context, boolean consent) {
        prefs(context).edit().putBoolean(KEY, consent).apply();
    }

    /** "given", "refused", or "unknown" while the user was never asked. */
    public String getConsentStatus(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY)) {
            return "unknown";
        }
        return prefs.getBoolean(KEY, false) ? "given" : "refused";
    }
}
