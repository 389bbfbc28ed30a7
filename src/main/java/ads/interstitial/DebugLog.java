/*
 * Logging wrapper that stores messages as timestamped lines in entries and mirrors them to Android
 * logcat only when silent is false.
 */
package ads.interstitial;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class DebugLog {

    /**
     * Written from the UI thread, worker threads and timer threads, hence the lock around add.
     */
    public static ArrayList<String> entries = new ArrayList<>();
    public static boolean silent = true;

    /**
     * The line format is "[HH:mm:ss][level] tag: message", for example "[14:05:09][d] j:
     * saveLastInterstitialTime"; any exception is printed and swallowed so recording does not
     * throw.
     */
    public static void record(String tag, String level, String message) {
        try {
            String time = DateFormat.format("HH:mm:ss", Calendar.getInstance().getTime()).toString();
            synchronized (entries) {
                entries.add("[" + time + "][" + level + "] " + tag + ": " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debug(String tag, String message) {
        if (!silent) {
            Log.d(tag, message);
        }
        record(tag, "d", message);
    }

    /** The same as debug, under the name the ad manager uses. */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void warn(String tag, String message) {
        if (!silent) {
            Log.w(tag, message);
        }
        record(tag, "w", message);
    }

    public static void error(String tag, String message) {
        if (!silent) {
            Log.e(tag, message);
        }
        record(tag, "e", message);
    }

    public static void info(String tag, String message) {
        if (!silent) {
            Log.i(tag, message);
        }
        record(tag, "i", message);
    }

}
