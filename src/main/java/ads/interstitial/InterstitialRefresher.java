/*
 * Drives repeated interstitials for one activity and acts as their InterstitialListener.
 * startTimer counts down refreshSeconds and then requests an ad through InterstitialController, if
 * the activity is alive and the Listener allows it. Because the refresher passes itself as
 * listener, dismissals, failures and shows come back here. A dismissal bumps a per-period ad count
 * kept in the "AdvertisingPreferences" preferences and restarts the timer until the count passes
 * maxAdsPerPeriod. A failure retries after 5 s up to four times before falling back to a new
 * countdown.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import analytics.Analytics;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialRefresher implements InterstitialListener {

    public static final int FLAG_NONE = 0x0;

    /**
     * Weak so a pending timer does not keep a finished activity alive; every use checks get() for
     * null.
     */
    public WeakReference<Activity> activityRef;
    public Listener listener;
    public CountDownTimer timer;
    public long
            maxAdsPerPeriod,
            refreshSeconds,
            periodSeconds,
            retryCount = 0;
    public boolean seenResumeInterstitial = false;

    /** Asked before each refresh whether ads may be shown now. */
    public interface Listener {
        boolean isShowAllowed();
    }

    /**
     * Defaults are a period of 5400 s (90 min), at most 2 ads per period, and a refresh after 60
     * s.
     */
    public InterstitialRefresher() {

        // Default values
        periodSeconds = 5400;
        maxAdsPerPeriod = 2;
        refreshSeconds = 60;
    }

    /**
     * Reads the number of ads counted in the current period, or 0 when nothing was stored.
     */
    public final long getAdCountForPeriod(Context context) {
        return context.getSharedPreferences("AdvertisingPreferences", 0).getLong("NumberOfAdsForInterstitialPeriod", 0);
    }

    public final void setPeriodStartTime(Context c, long mSecPrimary) {
        c.getSharedPreferences("AdvertisingPreferences", 0).edit().putLong("DateOfPrimaryInterstitialForPeriod", mSecPrimary).apply();
    }

    public final void setAdCountForPeriod(Context c, long numAdsPerPeriod) {
        c.getSharedPreferences("AdvertisingPreferences", 0).edit().putLong("NumberOfAdsForInterstitialPeriod", numAdsPerPeriod).apply();
    }

    /**
     * Does nothing without a live activity; the controller's own checks still decide whether an ad
     * loads or shows.
     */
    public final void showAd() {
        DebugLog.debug("k", "showCampaignNow");
        Analytics.logEvent("Ads_Interstitial_Refresh_Req");
        if (this.activityRef != null && this.activityRef.get() != null) {
            if (InterstitialController.instance == null) {
                InterstitialController.instance = new InterstitialController();
            }
            InterstitialController.instance.showCampaignNow(this.activityRef.get(), this, "Refresh");
        }
    }

    public final void startTimer() {
        DebugLog.debug("k", "startTimerToNextRefresh");
        // Cancelling first keeps only one countdown running when startTimer is called again.
        if (timer != null) {
            timer.cancel();
        }

        // Needs both a live activity and a Listener. Without the listener no timer starts.
        if (activityRef != null && activityRef.get() != null && listener != null) {
            DebugLog.debug("k", new StringBuilder("startTimerToNextRefresh interstitialRefresh [").append(refreshSeconds * 1000).append("]").toString());
            Analytics.logEvent("Ads_Interstitial_Refresh_Count_Start");
            // A refreshSeconds of 60 becomes a 60000 ms countdown; ticks each second are ignored
            // and only onFinish acts.
            timer = new CountDownTimer(refreshSeconds * 1000, 1000) {
                @Override
                public void onFinish() {
                    DebugLog.debug("k", "interstitialCountDownTimer onFinish");
                    Analytics.logEvent("Ads_Interstitial_Refresh_Count_Finish");
                    if (InterstitialRefresher.this.activityRef != null && InterstitialRefresher.this.activityRef.get() != null && InterstitialRefresher.this.listener != null) {
                        if (!InterstitialRefresher.this.activityRef.get().isDestroyed() && InterstitialRefresher.this.listener.isShowAllowed()) {
                            DebugLog.debug("k", "interstitialCountDownTimer Show ad");
                            InterstitialRefresher.this.showAd();
                        } else {
                            DebugLog.debug("k", "interstitialCountDownTimer skipped ad, destroyed activity");
                        }
                    } else {
                        DebugLog.debug("k", "interstitialCountDownTimer skipped ad, null activity or listener");
                    }
                    // This countdown does not restart itself; within this class the next one
                    // starts from onInterstitialDismissed or onInterstitialFailed.
                    if (timer != null) {
                        timer.cancel();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            timer.start();
            return;
        }

        DebugLog.debug("k", "startTimerToNextRefresh null activity or listener, abort");
    }

    @Override
    public void onInterstitialDismissed(Context context) {
        DebugLog.debug("k", "onInterstitialDismissed");
        if (activityRef != null && activityRef.get() != null) {
            long adCountForPeriod = getAdCountForPeriod(activityRef.get());
            // The stored count is read before incrementing, so the period start is written on the
            // dismissal that raises it from 1 to 2.
            if (adCountForPeriod == 1) {
                DebugLog.debug("k", "onInterstitialDismissed Ad dismissed - First ad of backoff period seen, update the date of the primary ad");
                setPeriodStartTime(activityRef.get(), new Date().getTime());
            }

            long adCount = adCountForPeriod + 1;
            setAdCountForPeriod(activityRef.get(), adCount);
            DebugLog.debug("k", "onInterstitialDismissed numberOfAdsThisPeriod [" + adCount + "] max [" + maxAdsPerPeriod + "]");
            // With maxAdsPerPeriod 2, stored counts 0 and 1 become 1 and 2 and restart the timer,
            // while 2 becomes 3, exceeds the maximum and stops refreshing.
            if (adCount > maxAdsPerPeriod) {
                DebugLog.debug("k", "onInterstitialDismissed User has seen max number of ads this backoff period");
                if (timer != null) {
                    timer.cancel();
                }
            } else {
                DebugLog.debug("k", "onInterstitialDismissed User has not seen max number of ads this backoff period");
                startTimer();
            }
        } else {
            DebugLog.debug("k", "onInterstitialDismissed null activity, abort");
        }
    }

    @Override
    public void onInterstitialFailed(InterstitialController.Callback callback) {
        DebugLog.debug("k", "onInterstitialFailed");
        if (activityRef == null || activityRef.get() == null || listener == null) {
            DebugLog.debug("k", "onInterstitialFailed null activity or listener");
            return;
        }

        DebugLog.debug("k", "onInterstitialFailed interstitialAdRetryLimit = 5");
        retryCount++;
        DebugLog.debug("k", new StringBuilder("onInterstitialFailed retryCount [").append(retryCount).append("]").toString());
        // Failures 1 to 4 retry after 5000 ms; the fifth and later ones start a normal refresh
        // countdown instead.
        if (retryCount < 5) {
            DebugLog.debug("k", "onInterstitialFailed - Retry count < retry limit");
            // java.util.Timer fires on its own thread, so the show is posted back to the
            // activity's UI thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activityRef != null && activityRef.get() != null) {
                        Listener refreshListener = InterstitialRefresher.this.listener;
                        if (refreshListener != null) {
                            if (refreshListener.isShowAllowed()) {
                                DebugLog.debug("k", "onInterstitialFailed Timer Show ad");
                                if (!InterstitialRefresher.this.activityRef.get().isDestroyed()) {
                                    Analytics.logEvent("Ads_Interstitial_Refresh_Retry");
                                    InterstitialRefresher.this.activityRef.get().runOnUiThread(InterstitialRefresher.this::showAd);
                                }
                            }
                        }
                    }
                }
            }, 5000);
        } else {
            DebugLog.debug("k", "onInterstitialFailed Retry count is over or equal to the limit");
            startTimer();
        }
    }

    @Override
    public void onInterstitialShown(Context context) {
        DebugLog.debug("k", "onInterstitialShown");
        // This only sets a flag; the next refresh is started on dismissal, not here.
        seenResumeInterstitial = true;
    }
}
