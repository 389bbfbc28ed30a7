/*
 * Receives the result of the InterstitialAd.load started by showCampaignNow. A failure clears the
 * holder's ad and the controller's pendingAd and tells the listener. A success stores the ad and
 * makes the holder pendingAd. It then shows the ad at once if the app is in the foreground, ads
 * are not removed and no interstitial was shown in the last 30 seconds.
 */
package ads.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.melvovio.advertising.AdSettings;

import analytics.Analytics;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final InterstitialAdHolder holder;
    public final Activity activity;

    public InterstitialLoadCallback(InterstitialAdHolder interstitialAdHolder, Activity activity) {
        super();
        this.holder = interstitialAdHolder;
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.i("d", "onAdFailedToLoad");
        // Both Log.i calls write straight to logcat, bypassing DebugLog's silent flag and entries
        // list.
        Analytics.logEvent("Ads_Admob_Interstitial_Load_Fail");
        Log.i("d", loadAdError.getMessage());
        InterstitialAdHolder interstitialAdHolder = this.holder;
        interstitialAdHolder.ad = null;
        AdController owner = interstitialAdHolder.owner;
        if (owner != null) {
            InterstitialController controller = (InterstitialController) owner;
            DebugLog.debug("j", "onInterstitialFailed");
            // Clearing pendingAd means the next showCampaignNow starts a new load.
            controller.pendingAd = null;
        }
        InterstitialAdHolder failedHolder = this.holder;
        InterstitialListener listener = failedHolder.listener;
        if (listener != null) {
            // When InterstitialRefresher is the listener, it uses this call to schedule a retry.
            listener.onInterstitialFailed(failedHolder);
        }
        Analytics.logEvent("Ads_Interstitial_Failed", new Bundle());
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.i("d", "onAdLoaded");
        Analytics.logEvent("Ads_Admob_Interstitial_Load_Done");
        InterstitialAdHolder interstitialAdHolder = this.holder;
        interstitialAdHolder.ad = interstitialAd;
        AdController owner = interstitialAdHolder.owner;
        // With no owner, the ad is only stored in the holder and nothing here shows it.
        if (owner != null) {
            Activity loadActivity = this.activity;
            InterstitialController controller = (InterstitialController) owner;
            Analytics.logEvent("Ads_Interstitial_Ready");
            // Marked pending before the checks, so a held ad can later be shown through
            // showCampaignNow's existing-ad path.
            controller.pendingAd = interstitialAdHolder;
            AdSettings settings = AdSettings.getInstance();
            // The ad is held instead of shown while the app is in the background or the user
            // removed ads.
            if (!settings.inBackground && !settings.adsRemoved) {
                DebugLog.info("j", "onInterstitialReady safe to show");
                if (!InterstitialController.hasJustShownInterstitial(loadActivity)) {
                    controller.pendingAd.show(loadActivity);
                    controller.pendingAd = null;
                } else {
                    // Within 30 seconds of the last show, the ad is held rather than shown back to
                    // back.
                    DebugLog.info("j", "onInterstitialReady hasJustShownInterstitial, lets wait a bit");
                    Analytics.logEvent("Ads_Interstitial_Hold");
                }
            } else {
                DebugLog.info("j", "onInterstitialReady not safeToShowInterstitial - save for later");
                Analytics.logEvent("Ads_Interstitial_Hold");
            }
        }
    }
}
