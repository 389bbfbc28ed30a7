package config;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Billing settings from the app's resources, and the device-integrity check shown in support
 * e-mails.
 */
public class BillingHelper {

    /**
     * The Play billing public key, read from the app's string resource "billing_public_key". The
     * app ships none, so this gives "" and no purchase passes the signature check.
     */
    public static String getBillingKey(Context context) {
        int id = context.getResources().getIdentifier("billing_public_key", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** True when the build is signed with test keys or an su binary is on one of the usual paths. */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
