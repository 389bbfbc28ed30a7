package com.melvovio.healthcheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import app.Analytics;

import tracking.AnalyticsTracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import n4.b0_2;
import n4.d0_2;
import n4.f_2;
import n4.g_2;
import n4.z_2;

import r4.e_2;

/**
 * Singleton health-check sender. c and d only log healthcheck_failure or healthcheck_success, and
 * only when Analytics.tracker is set.
 */
public class HealthCheckReporter implements DeviceIdGenerator.ReportListener, g_2 {

    public static HealthCheckReporter instance;
    public final z_2 httpClient = new z_2();
    public WeakReference<Context> contextRef;
    public String userAgent;
    public String appKey;
    public int retryLimit = 10;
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

    /**
     * Needs contextRef to be set and still holding a Context, because every read below
     * dereferences it.
     */
    public void sendReport() {
        String url = "https://healthcheck.example/mxd/call?cid=healthcheck-v2&rid=healthcheck";
        Map<String,String> params = new HashMap<>();

        params.put("id", DeviceIdGenerator.buildHashedId(contextRef.get()));
        SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences("healthcheck", Context.MODE_PRIVATE);
        // Defaults to 1, so the first report ever sent carries sequence 1.
        int sequence = sharedPreferences.getInt("sequence",1);
        params.put("sequence", String.valueOf(sequence));
        String version = "";

        try {
            Context context = contextRef.get();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // version stays "" if the package lookup fails.
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("version", version);
        // Flags are sent as "1" or "0".
        params.put("bulkiap",bulkIapEnabled ? "1":"0");
        params.put("adsiap", adsIapEnabled ? "1":"0");
        params.put("subscriber",subscriber ? "1":"0");
        params.put("os","android");
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("app", appKey);

        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so the parameter order in the URL can vary between calls.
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

        // The counter advances before the request is made, so it increases whether or not the
        // request succeeds. For example, a stored 4 sends 4 and saves 5.
        sharedPreferences = contextRef.get().getSharedPreferences("healthcheck", Context.MODE_PRIVATE);
        sequence = sharedPreferences.getInt("sequence",1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sequence",sequence + 1);
        editor.apply();

        b0_2.a_2 requestBuilder = new b0_2.a_2();
        requestBuilder.f(url);
        requestBuilder.b("User-Agent", userAgent);
        requestBuilder.e("com.melvovio.healthcheck.b");

        b0_2 request = requestBuilder.a();
        f_2 call = httpClient.a(request);
        ((e_2)call).K(this);
    }

    @Override
    public void c(@NonNull f_2 call, @NonNull IOException e) {
        if (Analytics.tracker != null) { AnalyticsTracker.logEvent("healthcheck_failure"); }
    }

    @Override
    public void d(@NonNull f_2 call, @NonNull d0_2 response) throws IOException {
        if (Analytics.tracker != null) { AnalyticsTracker.logEvent("healthcheck_success"); }
    }
}
