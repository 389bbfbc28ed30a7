package com.melvovio.advertising;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Written for this build in place of the maker's advertising library (absent from the tree): the
 * shared ad state that the app's AdvertManager sets and the banner and interstitial code read.
 */
public class AdSettings {

    /** Told when the remove-ads state changes. */
    public interface AdStateListener {
        void onRemoveAdsStateChange();
    }

    private static AdSettings instance;

    public static synchronized AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    /** The user bought ad removal or a subscription: no banner, no interstitial. */
    public boolean adsRemoved;
    /** The app was just opened from a deep link; the next interstitial check skips once. */
    public boolean openedFromDeepLink;
    /** The app's screen is paused; a loaded interstitial waits until it is back. */
    public boolean inBackground;
    public final List<AdStateListener> listeners = new CopyOnWriteArrayList<>();
}
