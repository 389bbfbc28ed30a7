package app.notifications;

import android.content.Context;

/**
 * The push library's settings (icon, colour, channel, deep-link scheme, intent, registration url),
 * kept in the "longbow" preferences that the notification code reads.
 */
public class NotificationConfig {

    public static final String PREFS = "longbow";

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored text, or null when none was stored. */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
