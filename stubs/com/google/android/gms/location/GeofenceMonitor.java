// Stand-in for Google Play services' geofencing (play-services-location): keeps the geofences
// added through LocationServices.GeofencingApi and, while any is kept, listens to
// android.location.LocationManager. When a location puts the device inside a geofence it was
// outside of (or the reverse), and the geofence asked for that transition, its PendingIntent is
// sent with the extras GeofencingEvent.fromIntent reads (one intent per PendingIntent and
// transition when several geofences are crossed by one location). A geofence added while the device is
// already inside reports ENTER at once if the request's initial trigger says so. Geofences
// expire after their expiration duration; a cancelled PendingIntent drops its geofences.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GeofenceMonitor implements GeofencingApi, android.location.LocationListener {

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long addedAt;
        /** null until a location has been seen for it. */
        Boolean inside;
        boolean initialEnter;

        Fence(Geofence geofence, PendingIntent pendingIntent, boolean initialEnter) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialEnter = initialEnter;
            this.addedAt = SystemClock.elapsedRealtime();
        }

        boolean expired(long now) {
            long duration = geofence.getExpirationDuration();
            return duration >= 0 && now - addedAt >= duration;
        }
    }

    private final Map<String, Fence> mFences = new LinkedHashMap<>();
    private Context mContext;
    private LocationManager mListeningTo;

    @Override
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        checkConnected(client);
        Context context = client.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new PendingResult<>(new Status(CommonStatusCodes.ERROR, "ACCESS_FINE_LOCATION not granted"));
        }
        // Play services also honours INITIAL_TRIGGER_EXIT and INITIAL_TRIGGER_DWELL, but this stub
        // reads only the enter bit, so a geofence added while the device is outside reports
        // nothing until it is entered.
        boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        synchronized (mFences) {
            mContext = context;
            for (Geofence geofence : request.getGeofences()) {
                // Play services caps an app at 100 geofences and fails with
                // GEOFENCE_TOO_MANY_GEOFENCES, but this stub keeps any number.
                mFences.put(geofence.getRequestId(), new Fence(geofence, pendingIntent, initialEnter));
            }
            listen();
        }
        Location last = FusedLocation.lastLocation(context);
        if (last != null) {
            onLocationChanged(last);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    @Override
    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        checkConnected(client);
        synchronized (mFences) {
            for (String requestId : requestIds) {
                mFences.remove(requestId);
            }
            stopIfEmpty();
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private void listen() {
        if (mListeningTo != null) {
            return;
        }
        mListeningTo = FusedLocation.locationManager(mContext);
        for (String provider : mListeningTo.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                mListeningTo.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
            }
        }
    }

    private void stopIfEmpty() {
        if (mFences.isEmpty() && mListeningTo != null) {
            mListeningTo.removeUpdates(this);
            mListeningTo = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // one intent per PendingIntent and transition
        Set<PendingIntent> entered = new LinkedHashSet<>();
        Set<PendingIntent> exited = new LinkedHashSet<>();
        Context context;
        synchronized (mFences) {
            context = mContext;
            long now = SystemClock.elapsedRealtime();
            float[] distance = new float[1];
            for (Iterator<Fence> it = mFences.values().iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (fence.expired(now)) {
                    it.remove();
                    continue;
                }
                Geofence geofence = fence.geofence;
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        geofence.getLatitude(), geofence.getLongitude(), distance);
                boolean inside = distance[0] <= geofence.getRadius();
                Boolean before = fence.inside;
                fence.inside = inside;
                int transition;
                if (before == null) {
                    if (!inside || !fence.initialEnter) {
                        continue;
                    }
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (before == inside) {
                    continue;
                } else {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                if ((geofence.getTransitionTypes() & transition) == 0) {
                    continue;
                }
                (inside ? entered : exited).add(fence.pendingIntent);
            }
            stopIfEmpty();
        }
        fire(context, Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
        fire(context, Geofence.GEOFENCE_TRANSITION_EXIT, exited, location);
    }

    private void fire(Context context, int transition, Set<PendingIntent> pendingIntents, Location location) {
        for (PendingIntent pendingIntent : pendingIntents) {
            Intent fillIn = new Intent();
            GeofencingEvent.putInto(fillIn, transition, new Location(location));
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (mFences) {
                    for (Iterator<Fence> it = mFences.values().iterator(); it.hasNext(); ) {
                        if (it.next().pendingIntent.equals(pendingIntent)) {
                            it.remove();
                        }
                    }
                    stopIfEmpty();
                }
            }
        }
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

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
