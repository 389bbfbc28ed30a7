/*
 * Answers platform capability questions from the device SDK level and the app's target SDK. The
 * SDK flags are computed once when the class loads. hasLocationPermission uses getTargetSdkVersion
 * to choose how fine location permission is checked.
 */
package com.dorromex.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PlatformUtil {

    private static final int MARSHMALLOW_VERSION_CODE = 23;

    /**
     * Each flag compares the device SDK level with a named release and is fixed for the lifetime
     * of the process.
     */
    private static final boolean IS_MARSHMALLOW_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private static final boolean IS_LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private static final boolean IS_JELLY_BEAN_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;


    /**
     * Checks whether the location permission are granted or not.
     *
     * @param context needed to check for granted permissions.
     * @return true if all permissions are granted, false otherwise.
     */
    public boolean hasLocationPermission(Context context) {
        // Starts true, so devices below Marshmallow report granted without any check; for example,
        // API 22 returns true.
        boolean hasAllPermissions = true;
        // Check that we have access to the required permissions.
        if (IS_MARSHMALLOW_OR_LATER) {
            // A target of 23 or later uses ContextCompat. An older target, or 0 when the package
            // lookup fails, falls to PermissionChecker.
            if (getTargetSdkVersion(context) >= MARSHMALLOW_VERSION_CODE) {
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=    PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                }
            } else {
                if(PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=    PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                }
            }
        }
        return hasAllPermissions;
    }

    public boolean supportsJobService() {
        return IS_LOLLIPOP_OR_LATER;
    }

    public boolean supportsContinuousBleScanning() {
        return IS_LOLLIPOP_OR_LATER;
    }

    /**
     * JELLY_BEAN_MR2 is API 18, a lower threshold than the Lollipop level needed by the job
     * service and continuous scanning checks.
     */
    public boolean supportsBleScanning() {
        return IS_JELLY_BEAN_OR_LATER;
    }

    /**
     * Reads targetSdkVersion from this app's own PackageInfo; a NameNotFoundException leaves the
     * result at 0.
     */
    public int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return targetSdkVersion;
    }

}
