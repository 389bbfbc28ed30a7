// Stand-in for Google Mobile Ads' MobileAds (play-services-ads): starting the ads SDK. There is no
// ad network to reach here; initialising succeeds and the listener is told on the main thread, as
// the real SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static final InitializationStatus READY = new InitializationStatus() {
    };

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(READY));
        }
    }
}
