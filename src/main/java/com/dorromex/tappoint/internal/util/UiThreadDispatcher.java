/*
 * Runs a given Runnable later on the main thread by posting it to the main looper.
 */
package com.dorromex.tappoint.internal.util;

import android.os.Handler;
import android.os.Looper;

public class UiThreadDispatcher {

    public void postToUiThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

}
