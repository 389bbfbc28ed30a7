// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads). Loading answers on the main
// thread: a well-formed AdMob ad unit id ("ca-app-pub-<digits>/<digits>") on a connected device
// gets the stand-in's house ad; a malformed id fails as an invalid request and a device with no
// active network as a network error. Showing an ad runs its full-screen callbacks (shown, then
// dismissed, as when a person closes it at once); an ad shows only once, and only over an
// activity that is not finishing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public final class InterstitialAd {

    private static final String DOMAIN = "com.google.android.gms.ads";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResponseInfo responseInfo = new ResponseInfo(InterstitialAd.class.getName());
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            mainHandler.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: malformed ad unit id " + adUnitId, DOMAIN)));
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            mainHandler.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(2, "Network error: no active network", DOMAIN)));
            return;
        }
        mainHandler.post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            fail(callback, new AdError(1, "The ad has already been shown.", DOMAIN));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            fail(callback, new AdError(3, "The app must be in the foreground to show an ad.", DOMAIN));
            return;
        }
        shown = true;
        if (callback != null) {
            mainHandler.post(callback::onAdShowedFullScreenContent);
            mainHandler.post(callback::onAdDismissedFullScreenContent);
        }
    }

    private void fail(final FullScreenContentCallback callback, final AdError error) {
        if (callback != null) {
            mainHandler.post(() -> callback.onAdFailedToShowFullScreenContent(error));
        }
    }
}
