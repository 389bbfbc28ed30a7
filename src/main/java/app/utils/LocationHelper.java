package app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import ads.interstitial.AdConfig;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.teldera.buslondon.library.BusLondonApplication;

/**
 * Helper class for getting the devices location.
 */
public class LocationHelper {

    /**
     * Interface for handling a location callback.
     */
    public interface LocationCallback {
        /** The coordinates as text with a dot as decimal separator. */
        void onLocation(String latitude, String longitude);
    }

    /**
     * Gets the devices last known location if available and passes its coordinates to the given callback.
     * @param context, the context to use when requesting the location.
     * @param callback, a callback to receive the last known location when one is found.
     */
    public static void fetchLastLocation(Context context, final LocationCallback callback) {

        // Does nothing when the context is null, location is off, or either permission is missing.
        // In those cases the callback is never reached.
        Logger.log("LocationHelper","getLastKnownLocation");

        if ((context != null) && isLocationEnabled(context, true) && hasLocationPermission()) {

            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

            Task<Location> task = client.getLastLocation();

            task.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The last location can be null when the device has no recent fix. That case
                    // is ignored without calling anything.
                    if (location != null) {

                        Logger.log("LocationHelper","Last known location found [" + location.getLatitude() + "," + location.getLongitude() + "]");

                        // The ad location is updated even when no callback is given.
                        AdConfig.location = location;

                        if (callback != null) {
                            String latitude = String.valueOf(location.getLatitude());
                            String longitude = String.valueOf(location.getLongitude());
                            // some locales format the decimal separator as a comma
                            if (latitude.contains(",") && longitude.contains(",")) {
                                latitude = latitude.replace(",", ".");
                                longitude = longitude.replace(",", ".");
                            }
                            callback.onLocation(latitude, longitude);
                        }
                    }
                }
            });
        }
    }

    public static boolean hasLocationPermission() {
        // Both fine and coarse permissions must be granted. Coarse alone returns false.
        return ContextCompat.checkSelfPermission(BusLondonApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BusLondonApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if location services have been enabled and, when asked to, if the fine location permission has been granted.
     * @param context, the context to use for finding out the settings.
     * @param checkPermission, whether a denied fine location permission makes the check fail.
     * @return true if the location has been enabled and, when checked, the permission has been granted, otherwise false.
     */
    public static boolean isLocationEnabled(Context context, boolean checkPermission) {

        // Only the fine permission is checked here, and only when checkPermission is true.
        if (checkPermission && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED))
            return false;

        // If the setting is missing, the mode stays 0, which is LOCATION_MODE_OFF, so the method
        // returns false.
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);

    }

}
