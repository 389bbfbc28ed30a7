package app.consent;

import android.content.Context;

import com.melvovio.advertising.ConsentChecker;

import app.utils.AppLog;

/**
 * Records the ad consent given at the end of onboarding: mode 0, a free user who goes on with ads,
 * gives it; mode 1, a subscriber, has no ads and gives none. pending marks a lapsed subscription
 * that this choice replaces.
 */
public class PrivacyConsentTask implements Runnable {

    private final Context context;
    private final boolean pending;
    private final int mode;

    public PrivacyConsentTask(Context context, boolean pending, int mode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.pending = pending;
        this.mode = mode;
    }

    @Override
    public void run() {
        AppLog.log("PrivacyConsentTask", "mode [" + mode + "] lapsed subscription [" + pending + "]");
        ConsentChecker.getInstance().setConsent(context, mode == 0);
    }
}
