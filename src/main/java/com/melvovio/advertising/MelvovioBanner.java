/*
 * Shows one AdMob banner centred in a caller-supplied RelativeLayout and takes it down when
 * loading fails or ads are removed. The constructor joins the AdSettings listener list before it
 * decides whether to build a view, so later remove-ads changes still arrive. Load success and
 * removal are both reported to an optional BannerListener. remove() is the one teardown path for
 * both failure and removed ads.
 */
package com.melvovio.advertising;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ads.interstitial.AdConfig;
import ads.interstitial.DebugLog;

/**
 * Written for this build in place of the maker's advertising library (absent from the tree): a
 * plain AdMob banner in the given holder, loaded with the banner id from AdConfig, and taken away
 * when the user removes ads.
 */
public class MelvovioBanner implements AdSettings.AdStateListener {

    /** Told when a banner is shown and when it is taken away. */
    public interface BannerListener {
        void onBannerAdDisplayed();

        void onBannerRemoved();
    }

    private static final String TAG = "MelvovioBanner";

    private final RelativeLayout holder;
    private AdView adView;
    private BannerListener listener;

    public MelvovioBanner(Activity activity, RelativeLayout holder) {
        this.holder = holder;
        // Registered before the early return, so onRemoveAdsStateChange is still called when no
        // banner was built.
        AdSettings.getInstance().listeners.add(this);
        // adView stays null on this path, so a later remove() only notifies the listener.
        if (AdSettings.getInstance().adsRemoved || AdConfig.bannerId == null || AdConfig.bannerId.isEmpty()) {
            DebugLog.info(TAG, "no banner: ads removed or no banner id");
            return;
        }
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdConfig.bannerId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DebugLog.debug(TAG, "banner loaded");
                // listener stays null until setBannerRefreshListener is called, which can only
                // happen after this constructor returns.
                if (listener != null) {
                    listener.onBannerAdDisplayed();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                DebugLog.error(TAG, "banner failed [" + error.getMessage() + "]");
                // Drops the failed view from the holder so it takes no space, and reports
                // onBannerRemoved.
                remove();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setBannerRefreshListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRemoveAdsStateChange() {
        // Only a change to removed acts; turning ads back on does not rebuild the banner.
        if (AdSettings.getInstance().adsRemoved) {
            remove();
        }
    }

    private void remove() {
        // The null check stops a second call from removing or destroying the view twice, but
        // onBannerRemoved still fires on every call, including when no view was ever made.
        if (adView != null) {
            holder.removeView(adView);
            adView.destroy();
            adView = null;
        }
        if (listener != null) {
            listener.onBannerRemoved();
        }
    }
}
