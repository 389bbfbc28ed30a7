package app.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorromex.tappoint.trigger.Trigger;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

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

    /**
     * A beacon trigger whose payload carries a campaign "url" is shown as a notification on the
     * app's main channel, titled with the payload's "campaign" name (else the app's name); tapping
     * it opens the url. Any other payload shows nothing and gives false.
     */
    public static boolean showUrlCampaign(Trigger trigger) {
        String url = trigger.getTriggerPayload().optString("url", "");
        if (url.isEmpty()) {
            return false;
        }
        Context context = BusLondonApplication.getAppContext();
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getString(R.string.main_notification_channel_id))
                .setSmallIcon(R.drawable.pw_notification)
                .setContentTitle(trigger.getTriggerPayload().optString("campaign", context.getString(R.string.app_name)))
                .setContentText(url)
                .setAutoCancel(true)
                .setContentIntent(open);
        // one notification per trigger: the same campaign seen again replaces its notification
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(trigger.getTriggerId().hashCode(), notification.build());
        return true;
    }

    /** Errors go to Logcat whether or not enabled is set. */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }
}
