package app.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's debug log: every call goes to Logcat while enabled is set (the About screen's debug
 * menu sets it). The short names (d, e, w, warn, warning, verbose) are the same levels under the
 * names the callers use.
 */
public class AppLog {

    public static boolean enabled = false;

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    /** Receivers log with their Context and no tag: the tag is the app's package. */
    public static void log(Context context, String message) {
        log(context != null ? context.getPackageName() : "AppLog", message);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        if (enabled) Log.v(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void warning(String tag, String message) {
        if (enabled) Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        warning(tag, message);
    }

    public static void w(String tag, String message) {
        warning(tag, message);
    }

    /** Errors go to Logcat whether or not enabled is set. */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }
}
