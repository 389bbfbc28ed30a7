/*
 * Holds the app's ad state in static flags and listener slots, and mirrors changes into the
 * AdSettings singleton that the ads library reads. initialise starts the Mobile Ads SDK and
 * notifies adsReadyListener. applyAdConfig copies ad unit ids and the interstitial back-off delay
 * from remote config into AdConfig. removeAds switches ads off and notifies both AdSettings
 * listeners and adsRemovedListener. The deep-link and onboarding hooks toggle a suppression flag,
 * and an inner lifecycle observer toggles the background flag on AdSettings.
 */
package com.teldera.buslondon.library.managers;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import ads.interstitial.AdConfig;
import ads.interstitial.AdInitListener;
import ads.interstitial.DebugLog;
import ads.interstitial.InterstitialController;
import com.google.android.gms.ads.MobileAds;
import com.melvovio.advertising.AdSettings;
import config.RemoteConfig;
import app.utils.AppLog;

public class AdvertManager {

    public static boolean inBackground;
    public static boolean adsRemoved;
    /**
     * Starts true; no code here changes it.
     */
    public static boolean adsEnabled = true;
    /** Set once remote config has been fetched and the ads SDK started (initialise). */
    public static boolean configLoaded;

    public interface AdsReadyListener {
        public void onAdsReady();
    }

    /**
     * A single slot, so assigning it replaces any earlier listener. initialise notifies it only if
     * it is set at that moment; a listener assigned later can check configLoaded to see whether
     * setup already ran.
     */
    public static AdsReadyListener adsReadyListener;

    public interface AdsRemovedListener {
        public void onAdsRemoved();
    }

    public static AdsRemovedListener adsRemovedListener;

    public static AdvertManager instance;

    /**
     * Creates InterstitialController.instance lazily on the first call and returns that same
     * object afterwards.
     */
    public static InterstitialController getAdvertState() {
        if (InterstitialController.instance == null) {
            InterstitialController.instance = new InterstitialController();
        }
        return InterstitialController.instance;
    }

    /**
     * Runs when remote config has been fetched: starts the ads SDK, then tells the listener
     * (HomeActivity) that ads can be set up.
     */
    public static void initialise(Context context) {
        // The SDK reports completion of initialisation to AdInitListener.INSTANCE; configLoaded is
        // set right after this call returns, not when that completion arrives.
        MobileAds.initialize(context, AdInitListener.INSTANCE);
        configLoaded = true;
        if (adsReadyListener != null) {
            adsReadyListener.onAdsReady();
        }
    }

    public static void removeAds(Context context) {
        AppLog.debug("AdvertManager", "removeAdsPurchased");
        // Both this class's flag and AdSettings.adsRemoved are set, so code reading either one
        // sees ads as removed.
        adsRemoved = true;
        AdSettings adSettings = AdSettings.getInstance();
        DebugLog.log("a", "setAdvertisingInAppPurchaseState data[A6h5J8ucr6]");
        adSettings.adsRemoved = true;
        // tell every registered listener that the remove-ads state changed
        DebugLog.log("a", "notifyListenersOfStateChange");
        // Null entries in the listener collection are skipped. The AdSettings listeners run before
        // adsRemovedListener.
        for (AdSettings.AdStateListener listener : adSettings.listeners) {
            if (listener != null) {
                listener.onRemoveAdsStateChange();
            }
        }
        if (adsRemovedListener != null) adsRemovedListener.onAdsRemoved();
    }

    public static void applyAdConfig() {
        // The long from remote config is narrowed to int, so values outside the int range wrap; a
        // value of 30 stays 30 seconds.
        int interstitialBackoff = (int) RemoteConfig.getInstance().getLong("ad_interstitial_backoff_seconds");

        DebugLog.log("h", "setInterstitialBackOffDelay [" + interstitialBackoff + "]");
        AdConfig.interstitialBackOffDelay = interstitialBackoff;

        String bannerId = RemoteConfig.getInstance().getString("ad_admob_banner_id");
        boolean adaptiveEnabled = RemoteConfig.getInstance().getBoolean("ad_adaptive_banners_enabled");
        // When adaptive banners are enabled, the adaptive id replaces the standard banner id; when
        // the flag is false, the standard id is kept.
        if (adaptiveEnabled) bannerId = RemoteConfig.getInstance().getString("ad_admob_adaptive_banner_id");

        String interstitialId = RemoteConfig.getInstance().getString("ad_admob_interstitial_id");

        DebugLog.log("h", "setAdmobKeys banner[" + bannerId + "] interstitial[" + interstitialId + "]");
        AdConfig.bannerId = bannerId;
        AdConfig.interstitialId = interstitialId;
    }

    /**
     * The onboarding screens have closed, so the suppression set by onDeepLinkOpened ends.
     */
    public static void onOnboardingClosed() {
        AdSettings adSettings = AdSettings.getInstance();
        DebugLog.log("a", "onOnboardingClosed");
        adSettings.openedFromDeepLink = false;
    }

    public static void onDeepLinkOpened() {
        AdSettings adSettings = AdSettings.getInstance();
        DebugLog.log("a", "onAppOpenedFromDeepLink");
        // Stays true until onOnboardingClosed resets it.
        adSettings.openedFromDeepLink = true;
    }

    /**
     * This is an inner, non-static class, so it needs an AdvertManager instance; observeLifecycle
     * supplies one. The owner's pause and resume events set and clear AdSettings.inBackground.
     */
    public class LifecycleObserver implements androidx.lifecycle.LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause() {
            AdSettings adSettings = AdSettings.getInstance();
            DebugLog.log("a", "onAppInBackground");
            adSettings.inBackground = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume() {
            AdSettings adSettings = AdSettings.getInstance();
            DebugLog.log("a", "onAppInForeground");
            adSettings.inBackground = false;
        }
    }

    /**
     * Must be called on an AdvertManager object. Each call adds a new observer, so calling it
     * twice for the same owner registers two observers.
     */
    public void observeLifecycle(LifecycleOwner owner) {
        LifecycleObserver observer = new LifecycleObserver();
        owner.getLifecycle().addObserver(observer);
    }
}
