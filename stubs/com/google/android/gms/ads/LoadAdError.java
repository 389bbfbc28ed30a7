// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads): the error a failed ad load
// reports to its load callback.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
