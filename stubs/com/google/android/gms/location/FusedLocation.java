// Stand-in for the fused location provider of Google Play services (play-services-location):
// it fuses nothing itself but answers from android.location.LocationManager. The last location
// is the newest of the providers' last known locations; updates come from every provider
// (PRIORITY_NO_POWER: the passive one only, which hears other apps' fixes), on the caller's looper,
// no closer in time or distance than the LocationRequest asks, for as many updates and as long
// as it allows.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class FusedLocation implements FusedLocationProviderApi {

    /** Forwards one LocationManager subscription to the app's listener. */
    private static final class Subscription implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener listener;
        final LocationRequest request;
        final Handler handler;
        int delivered;
        final Runnable expiry = new Runnable() {
            @Override
            public void run() {
                stop(Subscription.this);
            }
        };

        Subscription(LocationManager manager, LocationListener listener, LocationRequest request, Looper looper) {
            this.manager = manager;
            this.listener = listener;
            this.request = request;
            this.handler = new Handler(looper);
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (SUBSCRIPTIONS) {
                if (SUBSCRIPTIONS.get(listener) != this) {
                    return;
                }
                delivered++;
                if (delivered >= request.getNumUpdates()) {
                    stop(this);
                }
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    private static final Map<LocationListener, Subscription> SUBSCRIPTIONS = new IdentityHashMap<>();

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the device's providers, or null when none has a fix. */
    static Location lastLocation(Context context) {
        LocationManager manager = locationManager(context);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos()
                    || (location.getElapsedRealtimeNanos() == newest.getElapsedRealtimeNanos() && location.getTime() > newest.getTime()))) {
                newest = location;
            }
        }
        return newest == null ? null : new Location(newest);
    }

    /** The providers that serve a request of the given priority. */
    static List<String> providersFor(LocationManager manager, int priority) {
        List<String> providers = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            boolean passive = LocationManager.PASSIVE_PROVIDER.equals(provider);
            if (passive == (priority == LocationRequest.PRIORITY_NO_POWER)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    static void start(Context context, LocationRequest request, LocationListener listener, Looper looper) {
        LocationManager manager = locationManager(context);
        Subscription subscription = new Subscription(manager, listener, request, looper);
        synchronized (SUBSCRIPTIONS) {
            Subscription old = SUBSCRIPTIONS.put(listener, subscription);
            if (old != null) {
                stopUpdates(old);
            }
        }
        // Every priority except PRIORITY_NO_POWER uses all non-passive providers here, whereas
        // Play services picks its sources by priority.
        for (String provider : providersFor(manager, request.getPriority())) {
            // the fastest interval is the least time between two fixes the app takes
            long minTime = Math.min(request.getInterval(), request.getFastestInterval());
            // Play services aims for the request's interval and lets fixes come as often as the
            // fastest interval only at times, but this stub asks every provider for the shorter of
            // the two, so fixes may keep arriving at the fastest interval.
            manager.requestLocationUpdates(provider, minTime, request.getSmallestDisplacement(), subscription, looper);
        }
        // Expiration here counts from this call, whereas Play services counts it from
        // setExpirationDuration on the LocationRequest.
        if (request.getExpirationDuration() != Long.MAX_VALUE) {
            subscription.handler.postAtTime(subscription.expiry, subscription,
                    SystemClock.uptimeMillis() + Math.max(0L, request.getExpirationDuration()));
        }
    }

    static boolean stop(LocationListener listener) {
        Subscription subscription;
        synchronized (SUBSCRIPTIONS) {
            subscription = SUBSCRIPTIONS.remove(listener);
        }
        if (subscription == null) {
            return false;
        }
        stopUpdates(subscription);
        return true;
    }

    private static void stop(Subscription subscription) {
        synchronized (SUBSCRIPTIONS) {
            if (SUBSCRIPTIONS.get(subscription.listener) == subscription) {
                SUBSCRIPTIONS.remove(subscription.listener);
            }
        }
        stopUpdates(subscription);
    }

    private static void stopUpdates(Subscription subscription) {
        subscription.handler.removeCallbacksAndMessages(subscription);
        subscription.manager.removeUpdates(subscription);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        return lastLocation(client.getContext());
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        checkConnected(client);
        // Play services requires the calling thread to be a prepared looper thread, but this stub
        // falls back to the main looper.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        start(client.getContext(), request, listener, looper);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        stop(listener);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
