/*
 * Builds one health-check GET request per call. The hashed device id, a saved sequence number, the
 * app version, purchase flags, OS details and the app key become query pairs appended to the
 * configured address. OkHttp then sends it asynchronously, with this object as the callback.
 * AdvertisingIdLoader sets DeviceIdGenerator's salt before it calls sendReport on the shared
 * instance from getInstance.
 */
package com.melvovio.healthcheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import analytics.AnalyticsTracker;

import com.melvovio.analytics.AnalyticsManager;
import com.teldera.buslondon.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton health-check sender. onFailure and onResponse only log healthcheck_failure or
 * healthcheck_success, and only when the analytics manager exists.
 */
public class HealthCheckReporter implements DeviceIdGenerator.ReportListener, Callback {

    public static HealthCheckReporter instance;
    /**
     * One client shared by every report this instance sends.
     */
    public final OkHttpClient httpClient = new OkHttpClient();
    /**
     * sendReport dereferences get() with no checks, so this must be set and the context still
     * alive before a report.
     */
    public WeakReference<Context> contextRef;
    public String userAgent;
    /**
     * AdvertisingIdLoader sends only when this is non-null; it goes out as the app pair.
     */
    public String appKey;
    public int retryLimit = 10;
    /** Seconds in the background after which a return to the foreground starts a new session. */
    public long sessionTimeout = 1800;
    /**
     * This flag and the two below go out as "1" or "0" in the bulkiap, adsiap and subscriber
     * pairs.
     */
    public boolean bulkIapEnabled;
    public boolean adsIapEnabled;
    public boolean subscriber;

    public HealthCheckReporter() {
        bulkIapEnabled = false;
        adsIapEnabled = false;
        subscriber = false;
        userAgent = "";
    }

    public static HealthCheckReporter getInstance() {
        if (instance == null) {
            instance = new HealthCheckReporter();
        }

        return instance;
    }

    public void sendReport() {
        // The health-check server's address is a setting of the app (R.string.healthcheck_url).
        String url = contextRef.get().getString(R.string.healthcheck_url);
        Map<String,String> params = new HashMap<>();

        params.put("id", DeviceIdGenerator.buildHashedId(contextRef.get()));
        SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences("healthcheck", Context.MODE_PRIVATE);
        // Defaults to 1, so the first report carries sequence=1 and stores 2 for the next one.
        int sequence = sharedPreferences.getInt("sequence",1);
        params.put("sequence", String.valueOf(sequence));
        String version = "";

        // If the version lookup fails, the version pair is sent with an empty value.
        try {
            Context context = contextRef.get();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("version", version);
        params.put("bulkiap",bulkIapEnabled ? "1":"0");
        params.put("adsiap", adsIapEnabled ? "1":"0");
        params.put("subscriber",subscriber ? "1":"0");
        params.put("os","android");
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("app", appKey);

        // Pairs are joined with & in HashMap iteration order, not the order they were added;
        // os=android and app=k can give "os=android&app=k" or the reverse.
        StringBuilder sb = new StringBuilder();
        Object[] keys = params.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i]);
            sb.append("=");
            sb.append(params.get(keys[i]));

            if (i < keys.length - 1) {
                sb.append("&");
            }
        }
        String p = sb.toString();

        if (p != null && p.length() > 0) {
            url += "&" + p;
        }

        // The counter is reread and incremented before the request is enqueued, so a failed send
        // still uses up its number.
        sharedPreferences = contextRef.get().getSharedPreferences("healthcheck", Context.MODE_PRIVATE);
        sequence = sharedPreferences.getInt("sequence",1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sequence",sequence + 1);
        editor.apply();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", userAgent);
        // The tag lets code holding the client find or cancel this request.
        requestBuilder.tag("com.melvovio.healthcheck.b");

        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        // Returns at once; OkHttp calls onFailure or onResponse on its own worker thread.
        call.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (AnalyticsManager.instance != null) { AnalyticsTracker.logEvent("healthcheck_failure"); }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is not read; closing the response frees its connection.
        response.close();
        if (AnalyticsManager.instance != null) { AnalyticsTracker.logEvent("healthcheck_success"); }
    }
}
