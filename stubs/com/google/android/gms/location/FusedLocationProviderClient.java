// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location): the
// last location comes from the device's android.location.LocationManager (see FusedLocation),
// delivered through a real play-services-tasks Task; without location permission the Task fails
// with the SecurityException LocationManager throws.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            source.setResult(FusedLocation.lastLocation(mContext));
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
