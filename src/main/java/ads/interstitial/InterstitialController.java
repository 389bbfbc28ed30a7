/*
 * Coordinates interstitial requests and records when one was last shown. The last campaign time
 * lives under LAST_CAMPAIGN_TIME in the "j" preferences; saveLastInterstitialTime writes it and
 * hasJustShownInterstitial reads it. showCampaignNow either starts a load through
 * InterstitialLoadCallback or shows pendingAd, the holder a finished load left for later.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.melvovio.advertising.AdSettings;

import analytics.Analytics;

import java.util.Date;

public class InterstitialController implements AdController {

    /**
     * Created lazily by InterstitialRefresher.showAd when null.
     */
    public static InterstitialController instance;
    /**
     * Set by InterstitialLoadCallback when a load finishes but the ad is held, and cleared on
     * show, show failure or load failure.
     */
    public InterstitialAdHolder pendingAd;

    public interface Callback {
    }

    /**
     * Returns true only when a time was saved and less than 30000 ms have passed; for example,
     * saved 12 s ago gives 12000 and true. A missing or zero value gives false.
     */
    public static boolean hasJustShownInterstitial(Context context) {
        DebugLog.debug("j", "hasJustShownInterstitial check we've not just shown an interstitial");
        long lastCampaignTime = context.getSharedPreferences("j", 0).getLong("LAST_CAMPAIGN_TIME", 0);
        if (lastCampaignTime <= 0) {
            return false;
        }
        long elapsedMillis = new Date().getTime() - new Date(lastCampaignTime).getTime();
        if (elapsedMillis < 30000) {
            DebugLog.debug("j", "hasJustShownInterstitial shown in last 30 seconds");
            return true;
        }
        DebugLog.debug("j", "hasJustShownInterstitial not shown recently (diff " + elapsedMillis + "s)");
        return false;
    }

    /**
     * The write runs on a new thread and apply commits asynchronously, so a read right after this
     * call may still see the old time; a null context writes nothing.
     */
    public static void saveLastInterstitialTime(final Context context) {
        DebugLog.debug("j", "saveLastInterstitialTime");
        new Thread() {
            @Override
            public void run() {
                if (context != null) {
                    context.getSharedPreferences("j", 0).edit().putLong("LAST_CAMPAIGN_TIME", new Date().getTime()).apply();
                }
            }
        }.start();
    }

    /**
     * There are three outcomes. A user who removed ads gets nothing. With no pending ad, a load
     * starts and its callback may show the ad. A pending ad is shown at once.
     */
    public void showCampaignNow(Activity activity, InterstitialListener interstitialListener, String source) {
        DebugLog.debug("j", "showCampaignNow source[" + source + "]");
        if (activity == null) {
            DebugLog.debug("j", "showCampaignNow activity was null, abort");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        if (AdSettings.getInstance().adsRemoved) {
            DebugLog.debug("j", "showCampaignNow, user is subscriber, abort");
        } else if (this.pendingAd == null) {
            Analytics.logEvent("Ads_Interstitial_Request_New", bundle);
            DebugLog.debug("j", "showCampaignNow create new interstitial");
            InterstitialAdHolder interstitialAdHolder = new InterstitialAdHolder(this);
            DebugLog.debug("d", "showCampaign");
            interstitialAdHolder.listener = interstitialListener;
            // The holder is built before this check, so a null id returns with nothing loaded and
            // no listener callback.
            if (AdConfig.interstitialId == null) {
                DebugLog.debug("d", "getAdmobInterstitialId returned null, abort");
                Analytics.logEvent("WARNING_admob_interstitial_id_null");
                return;
            }
            AdRequest build = new AdRequest.Builder().setLocation(AdConfig.location).build();
            Analytics.logEvent("Ads_Admob_Interstitial_Requested");
            InterstitialAd.load(activity, AdConfig.interstitialId, build, new InterstitialLoadCallback(interstitialAdHolder, activity));
        } else {
            DebugLog.debug("j", "showCampaignNow use existing interstitial");
            Analytics.logEvent("Ads_Interstitial_Show_Existing", bundle);
            this.pendingAd.show(activity);
            // Cleared at once so a second call does not show the same holder again while its show
            // callbacks are pending.
            this.pendingAd = null;
        }
    }
}
