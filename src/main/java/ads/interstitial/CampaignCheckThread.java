/*
 * Decides off the UI thread whether an interstitial campaign is due and, if so, posts
 * InterstitialController.showCampaignNow to the activity's UI thread. Removed ads, a deep-link
 * open or missing consent skip it. Otherwise the last campaign time in the "j" preferences is
 * compared with AdConfig.interstitialBackOffDelay, and a show within the last 30 seconds also
 * blocks it. The first run only stamps the current time, so the first campaign waits a full
 * back-off.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.melvovio.advertising.AdSettings;
import com.melvovio.advertising.ConsentChecker;

import java.util.Date;

public class CampaignCheckThread extends Thread {

    public final InterstitialController manager;
    public final Activity activity;
    public final InterstitialListener listener;

    public CampaignCheckThread(InterstitialController interstitialAdManager, Activity activity, InterstitialListener interstitialListener) {
        this.manager = interstitialAdManager;
        this.activity = activity;
        this.listener = interstitialListener;
    }

    @Override
    public void run() {
        boolean showInterstitial = false;
        Context context = this.activity;
        DebugLog.debug("j", "shouldShowInterstitial");
        // Removed ads, an open from a deep link (one-shot), or missing consent each skip the
        // interstitial.
        if (AdSettings.getInstance().adsRemoved || AdSettings.getInstance().openedFromDeepLink || !ConsentChecker.getInstance().hasConsent(context)) {
            if (!ConsentChecker.getInstance().hasConsent(context)) {
                DebugLog.debug("j", "interstitial blocked because no GDPR consent granted");
            }

            // openedFromDeepLink blocks exactly one check. Resetting it here lets the next run
            // show.
            if (AdSettings.getInstance().openedFromDeepLink) {
                DebugLog.debug("j", "reset supress flag");
                AdSettings.getInstance().openedFromDeepLink = false;
            }
            DebugLog.debug("j", "shouldShowInterstitial, false");
        } else {
            long lastCampaignTime = context.getSharedPreferences("j", 0).getLong("LAST_CAMPAIGN_TIME", 0);
            int backOff = AdConfig.interstitialBackOffDelay;
            DebugLog.debug("j", "getInterstitialBackOff [" + backOff + "]");
            // A stored 0 means no time was ever saved; stamping now makes the first campaign wait
            // the whole back-off instead of showing at once.
            if (lastCampaignTime == 0) {
                DebugLog.debug("j", "First launch, giving the user " + backOff + " seconds before showing campaign");
                InterstitialController.saveLastInterstitialTime(context);
                DebugLog.debug("j", "shouldShowInterstitial, false");
            } else {
                long nowMillis = new Date().getTime();
                // Elapsed time is in whole seconds to match the back-off unit. A last campaign 3
                // hours ago gives 10800, which meets the default 7200, so showInterstitial becomes
                // true.
                long elapsedTime = (nowMillis - new Date(lastCampaignTime).getTime()) / 1000;
                DebugLog.debug("j", Long.toString(elapsedTime) + " seconds since last campaign");
                DebugLog.debug("j", backOff + " second backoff is set");
                if (elapsedTime >= ((long) backOff)) {
                    showInterstitial = true;
                }
                DebugLog.debug("j", "shouldShowInterstitial, " + showInterstitial);
                if (InterstitialController.hasJustShownInterstitial(context)) {
                    DebugLog.debug("j", "interstitial has only just been shown");
                    DebugLog.debug("j", "shouldShowInterstitial, false");
                    showInterstitial = false;
                }
            }
        }
        if (showInterstitial) {
            // run executes on this worker thread, so the ad request is posted to the UI thread of
            // the activity.
            activity.runOnUiThread(() -> manager.showCampaignNow(activity, listener, "Campaign"));
        }
    }
}
