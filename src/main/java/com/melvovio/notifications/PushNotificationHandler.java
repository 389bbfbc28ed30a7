package com.melvovio.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import analytics.AnalyticsTracker;
import app.notifications.NotificationConfig;
import app.utils.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * *****    DEVELOPER HELPER CLASS   *****
 *
 * This class helps reduce the complexity of push notifications.
 * It acts as an interface between the received push messages and the application.
 *
 * Use the NewNotificationListener to receive a callback when a notification is received and then use
 * {@link #executeAction(Activity)} method to launch the pending intent.
 *
 */
public class PushNotificationHandler implements TokenRegistrar.PushRegisterListener {

    public static PushNotificationHandler instance = null;
    public PushCallbacks delegate;
    public Intent pendingIntent;
    /**
     * Appended to test titles and bodies, then incremented, so successive test messages read "...
     * 1", "... 2".
     */
    public int counter = 1;
    public NewNotificationListener newNotificationListener;

    public static PushNotificationHandler getInstance() {
        if (instance == null) {
            instance = new PushNotificationHandler();
        }

        return instance;
    }

    /**
     * Takes over as TokenRegistrar's register listener, replacing any listener set earlier. A
     * second instance would take it over again.
     */
    public PushNotificationHandler() {
        this.delegate = TokenRegistrar.getInstance();
        TokenRegistrar.getInstance().listener = this;
    }

    public interface NewNotificationListener {
        /**
         * The callback called when a notification is available for launching
         */
        void onNewNotification();
    }

    /**
     * Launches a pending intent if it is available to do so.
     */
    public void executeAction(Activity main) {
        // pendingIntent is set only by handleIntent and is not cleared after launch, so a repeat
        // call starts the same intent again.
        if (pendingIntent != null) {
            Bundle intentRemoteMessage = pendingIntent.getBundleExtra("intentRemoteMessage");

            // Never null here, because handleIntent always stores this bundle with the intent.
            String component_type = intentRemoteMessage.getString("mxd_type");

            if ("URL".equals(component_type)) {
                // do nothing.
            }


            // Deeplink... do you support it?
            if ("DEEPLINK".equals(component_type)) {
                String deeplinkUrl = intentRemoteMessage.getString("mxd_deeplink");

                PackageManager packageManager = main.getPackageManager();

                Intent testIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
                // No activity on this device handles the link, so nothing is launched.
                if (testIntent.resolveActivity(packageManager) == null) {
                    AppLog.warn("e","remote message is to a deep link we do not support");
                    return;
                } else {
                    AppLog.warn("e","remote message is to a deep link we support");
                }
            }

            if ("DEEPLINK".equals(component_type)) {
                // do nothing.
            }

            // Starts InternalNotificationActivity with NEW_TASK and CLEAR_TOP, the flags set in
            // handleIntent.
            main.startActivity(pendingIntent);
        }
    }

    /**
     * analyticsId becomes mxd_type. A URL or DEEPLINK type with a non-null url puts that url in
     * the matching field; every other case uses the defaults below.
     */
    public final RemoteMessage createFakeMessage(Context context, String analyticsId, String deeplinkUrl) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("mxd_type", analyticsId);
        map.put("mxd_event", "test_analytic");
        map.put("mxd_msg_id", "4");
        map.put("mxd_title", "Test Notification Title " + counter);
        map.put("mxd_body", "Test Notification Body " + counter);
        map.put("mxd_action", "linestatus");
        map.put("mx_positive_button", "open");
        map.put("mx_negative_button", "cancel");


        if (deeplinkUrl != null && analyticsId.equals("URL")) {
            map.put("mxd_doc_url", deeplinkUrl);
        } else {
            map.put("mxd_doc_url", "https://www.transit-maps.example");
        }
        if (deeplinkUrl != null && analyticsId.equals("DEEPLINK")) {
            map.put("mxd_deeplink", deeplinkUrl);
        } else {
            map.put("mxd_deeplink", NotificationConfig.get(context,"intent") + "/map");
        }
        map.put("mx_deeplink_url", "https://www.transit-maps.example");

        RemoteMessage.Builder remoteMessage = new RemoteMessage.Builder("device");
        remoteMessage.setMessageId("id");
        remoteMessage.setMessageType("SIMPLE");

        remoteMessage.setData(map);
        counter++;

        return remoteMessage.build();
    }

    @Override
    public void onPushRegisterSuccess() {
        AppLog.info("e", "onPushRegisterSuccess");
    }

    @Override
    public void onPushRegisterFail() {
        AppLog.info("e", "onPushRegisterFail");
    }


    /**
     * Retrieves the push token for your user
     */
    public void getToken(@NonNull TokenListener listener) {
        // The listener is called only when Firebase returns a non-null token. Failures produce no
        // callback.
        TokenRegistrar.getInstance().requestToken(new PushCallbacks.TokenListener() {
            @Override
            public void onToken(String token) {
                listener.onToken(token);
            }
        });
    }

    /**
     * Interface for fetching the push token
     */
    public interface TokenListener {
        void onToken(String token);
    }

    /**
     * Checks whether the intent carries a tapped notification and, if so, prepares the pending intent
     * that {@link #executeAction(Activity)} launches and notifies the NewNotificationListener.
     * Use it in @onNewIntent or @onCreate to determine if your application should
     * route the user to a different page to handle the new notification.
     */
    public boolean handleIntent(Context context, Intent intent) {
        AppLog.info("e", "handleIntent");

        // Intents without an action are ignored even when they carry extras. The notification
        // intent uses ACTION_VIEW, so it passes this check.
        if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("intentRemoteMessage")) {

                Bundle intentRemoteMessage = intent.getExtras().getBundle("intentRemoteMessage");
                if (intentRemoteMessage != null) {
                    AppLog.info("e", "received with title [" + intentRemoteMessage.getString("mxd_title") + "]");

                    // Each call builds a new intent, replacing any earlier one that was not
                    // launched.
                    pendingIntent = new Intent();
                    pendingIntent.setClass(context, InternalNotificationActivity.class);

                    pendingIntent.putExtra("custom_image_layout", 0);
                    pendingIntent.putExtra("custom_text_layout", 0);
                    pendingIntent.putExtra("intentRemoteMessage", intentRemoteMessage);
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    AppLog.info("e", "logging id [" + intentRemoteMessage.getString("mxd_msg_id") + "]");
                    Bundle logData= new Bundle();
                    logData.putString("messageid", intentRemoteMessage.getString("mxd_msg_id"));
                    logData.putString("type", intentRemoteMessage.getString("mxd_type"));
                    // The tap is logged even if executeAction later declines to launch.
                    AnalyticsTracker.logEvent("Notification_Tapped", logData);
                    if (newNotificationListener != null) {
                        newNotificationListener.onNewNotification();
                    }
                    return true;
                }
            }
        }

        return false;
    }
}
