// Stand-in for the Google Places SDK's entry point (com.google.android.libraries.places):
// initialize checks its arguments as the real SDK does. Nothing here reaches Google's place
// service; the app's place search goes through its own server.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
    }
}
