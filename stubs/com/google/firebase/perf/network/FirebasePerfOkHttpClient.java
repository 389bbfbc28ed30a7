// Stand-in for Firebase Performance's OkHttp wrapper (firebase-perf): hands the call on to OkHttp
// and writes each request's URL, HTTP status or failure and time taken to the Android log (tag
// "FirebasePerf") instead of sending it to Firebase.
package com.google.firebase.perf.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private static final String TAG = "FirebasePerf";

    public static void enqueue(Call call, final Callback callback) {
        final long start = System.currentTimeMillis();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, call.request().url() + " -> " + response.code() + " in " + (System.currentTimeMillis() - start) + " ms");
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, call.request().url() + " failed (" + e + ") in " + (System.currentTimeMillis() - start) + " ms");
                callback.onFailure(call, e);
            }
        });
    }
}
