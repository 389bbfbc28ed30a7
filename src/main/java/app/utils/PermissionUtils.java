/*
 * Reports a permission as permanently denied when its stored PermissionPrefs flag differs from
 * shouldShowRequestPermissionRationale.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PermissionUtils {

    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        SharedPreferences permissionPreferences = activity.getSharedPreferences("PermissionPrefs", Context.MODE_PRIVATE);
        boolean permissionNull = permissionPreferences.getBoolean(permission, false);

        // A permission never stored reads false. So a false flag with rationale true gives true,
        // and both false gives false.
        return permissionNull != activity.shouldShowRequestPermissionRationale(permission);
    }
}
