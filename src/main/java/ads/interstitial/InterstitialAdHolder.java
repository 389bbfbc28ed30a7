/*
 * Wraps one loaded AdMob interstitial together with the listener and controller that should hear
 * about it. show attaches a full-screen callback and then displays the ad. The callback clears the
 * controller's pendingAd on show or show failure, stamps the last campaign time on show and on
 * dismiss, logs analytics events, and forwards each outcome to the listener.
 */
package ads.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import analytics.Analytics;

public class InterstitialAdHolder implements InterstitialController.Callback {

    public static final int FLAG_NONE = 0x0;

    public InterstitialListener listener;
    public InterstitialAd ad;
    /**
     * Expected to be the InterstitialController that created this holder; the callbacks cast it to
     * that type.
     */
    public AdController owner;

    public InterstitialAdHolder(AdController adController) {
        this.owner = adController;
    }

    /**
     * Requires ad to be set, normally by InterstitialLoadCallback.onAdLoaded; the callback is
     * attached before show so no event is missed.
     */
    public void show(final Activity activity) {
        DebugLog.debug("d", "showLoadedAd");
        this.ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                DebugLog.info("d", "onAdDismissedFullScreenContent");
                Analytics.logEvent("Ads_Admob_Interstitial_Dismiss");
                if (activity != null) {
                    InterstitialController.saveLastInterstitialTime(activity);
                }
                if (InterstitialAdHolder.this.listener != null) {
                    InterstitialAdHolder.this.listener.onInterstitialDismissed(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                DebugLog.info("d", "onAdFailedToShowFullScreenContent");
                DebugLog.info("d", "ad error [" + adError.toString() + "]");
                Analytics.logEvent("Ads_Admob_Interstitial_Show_Fail");
                AdController owner = InterstitialAdHolder.this.owner;
                if (owner != null) {
                    InterstitialController controller = (InterstitialController) owner;
                    DebugLog.debug("j", "onInterstitialFailed");
                    // Dropping the pending holder makes the next showCampaignNow request a fresh
                    // ad instead of reusing this one.
                    controller.pendingAd = null;
                    Analytics.logEvent("Ads_Interstitial_Failed", new Bundle());
                }
                if (InterstitialAdHolder.this.listener != null) {
                    InterstitialAdHolder.this.listener.onInterstitialFailed(InterstitialAdHolder.this);
                }
                // Together with the owner branch above, Ads_Interstitial_Failed is logged exactly
                // once per show failure.
                if (owner == null) {
                    Analytics.logEvent("Ads_Interstitial_Failed", new Bundle());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                DebugLog.info("d", "onAdShowedFullScreenContent");
                Bundle bundle = new Bundle();
                if (!(InterstitialAdHolder.this.ad == null || InterstitialAdHolder.this.ad.getResponseInfo() == null)) {
                    DebugLog.debug("d", new StringBuilder("mediation: [").append(InterstitialAdHolder.this.ad.getResponseInfo().getMediationAdapterClassName()).append("]").toString());
                    bundle.putString("mediation", InterstitialAdHolder.this.ad.getResponseInfo().getMediationAdapterClassName());
                }
                Analytics.logEvent("Ads_Admob_Interstitial_Show_Done", bundle);
                // Cleared after its mediation adapter name is read, so the holder no longer points
                // at the ad that was just shown.
                InterstitialAdHolder.this.ad = null;
                AdController owner = InterstitialAdHolder.this.owner;
                if (owner != null) {
                    InterstitialController controller = (InterstitialController) owner;
                    DebugLog.debug("j", "onInterstitialShown");
                    controller.pendingAd = null;
                    // The time is stamped here and again on dismiss, so the back-off and the
                    // 30-second window count from whichever came last.
                    InterstitialController.saveLastInterstitialTime(activity);
                    Analytics.logEvent("Ads_Interstitial_Impressed", new Bundle());
                }
                if (InterstitialAdHolder.this.listener != null) {
                    InterstitialAdHolder.this.listener.onInterstitialShown(activity);
                }
            }
        });
        this.ad.show(activity);
    }
}
