/*
 * Outcome callbacks for one interstitial: dismissed, failed with its holder, or shown.
 */
package ads.interstitial;

import android.content.Context;

public interface InterstitialListener {
    void onInterstitialDismissed(Context context);

    void onInterstitialFailed(InterstitialController.Callback callback);

    void onInterstitialShown(Context context);
}
