// Stand-in for Google Mobile Ads' AdView (play-services-ads), written for the app's banner
// (com.melvovio.advertising.MelvovioBanner). Loading answers on the main thread as InterstitialAd
// does: a well-formed AdMob ad unit id ("ca-app-pub-<digits>/<digits>") on a connected device gets
// the stand-in's house ad, a plain labelled box of the banner's size; a malformed id fails as an
// invalid request and a device with no active network as a network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static final String DOMAIN = "com.google.android.gms.ads";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            fail(new LoadAdError(1, "Invalid request: malformed ad unit id " + adUnitId, DOMAIN));
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            fail(new LoadAdError(2, "Network error: no active network", DOMAIN));
            return;
        }
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            showHouseAd();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    private void showHouseAd() {
        float density = getResources().getDisplayMetrics().density;
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(ad, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
    }

    private void fail(final LoadAdError error) {
        mainHandler.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
