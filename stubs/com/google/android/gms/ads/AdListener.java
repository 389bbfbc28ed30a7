// Stand-in for Google Mobile Ads' AdListener (play-services-ads): told when a banner has loaded or
// failed to load. Written for the app's banner (com.melvovio.advertising.MelvovioBanner).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
