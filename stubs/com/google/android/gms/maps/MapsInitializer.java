// Stand-in for Google Play services' MapsInitializer (play-services-maps). The stand-in map
// needs nothing set up; the renderer asked for (LATEST when none) is reported back on the main
// thread as the one in use.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {

    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        // Nothing to load: the stand-in map draws no tiles.
    }

    public static void initialize(Context context, Renderer preferredRenderer, final OnMapsSdkInitializedCallback callback) {
        final Renderer renderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        }
    }
}
