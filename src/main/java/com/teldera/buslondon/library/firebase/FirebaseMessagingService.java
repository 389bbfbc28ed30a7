/*
 * Handles incoming Firebase data messages by dispatching on the case-insensitive mxd_type value.
 * ANALYTIC only records an analytics event, PING and DEBUG only log, and SIMPLE, URL, DEEPLINK and
 * MONITOR post a system notification through showNotification. showNotification logs a
 * Notification_Show event, picks the tap action again from mxd_type, attaches a dismissal
 * broadcast and posts on the main channel under an id taken from mxd_msg_id. Every value used
 * comes from the message's data map, under keys prefixed mxd_.
 */
package com.teldera.buslondon.library.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.HomeActivity;
import com.teldera.buslondon.library.analytics.Analytics2;
import com.teldera.buslondon.library.utils.Logger2;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getCanonicalName();

    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger2.d(TAG, "Received a remote message");

        // Check if message contains a data payload.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0 &&
                remoteMessage.getData().get("mxd_type") != null) {

            // Dumping
            for(String key: remoteMessage.getData().keySet())
                Logger2.e(TAG, "key = [" + key  + "] value = " + remoteMessage.getData().get(key));

            // equalsIgnoreCase means "analytic" and "ANALYTIC" take the same branch.
            if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("ANALYTIC")) {

                // ANALYTIC shows nothing to the user; it passes mxd_event as the "event" parameter
                // of one analytics event.
                Analytics2.init(this.getApplicationContext());

                Bundle bundleAnalyticsNotification = new Bundle();
                bundleAnalyticsNotification.putString("event", remoteMessage.getData().get("mxd_event"));
                Analytics2.logEvent("Notification_Triggered_Analytic", bundleAnalyticsNotification);

                Logger2.d(TAG, "ANALYTIC_NOTIFICATION: " + remoteMessage.getData().get("mxd_event"));

            } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("PING")) {
                Logger2.d(TAG, "PING_NOTIFICATION");
            }else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("DEBUG")) {

                Logger2.d(TAG, "DEBUG_NOTIFICATION");
            } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("SIMPLE")) {

                // All four displayed types go through showNotification, which checks mxd_type
                // again to choose what a tap opens.
                this.showNotification(remoteMessage);

                Logger2.d(TAG, "SIMPLE_NOTIFICATION");
            } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("URL")) {

                Logger2.d(TAG, "URL_NOTIFICATION");
                this.showNotification(remoteMessage);
            } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("DEEPLINK")) {
                Logger2.d(TAG, "DEEP_LINK_NOTIFICATION");

                this.showNotification(remoteMessage);

            }else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {

                this.showNotification(remoteMessage);

                Logger2.d(TAG, "LINE_STATUS_NOTIFICATION");
            }
        } else {
            // No data payload or no mxd_type
            Logger2.w(TAG, "Notification received but invalid");
        }
    }
    // [END receive_message]


    private void showNotification(RemoteMessage remoteMessage) {
        // Sending event to analytics that a push is showing in display
        Analytics2.init(this.getApplicationContext());
        // The event is logged before any display work, so it is recorded even if building or
        // posting the notification throws later.
        Bundle bundleAnalyticsNotification = new Bundle();
        bundleAnalyticsNotification.putString("type", remoteMessage.getData().get("mxd_type"));
        bundleAnalyticsNotification.putString("messageid", remoteMessage.getData().get("mxd_msg_id"));
        Analytics2.logEvent("Notification_Show", bundleAnalyticsNotification);



        // Default tap action, which only SIMPLE messages keep: it opens HomeActivity with the
        // whole RemoteMessage as a parcelable extra, and FLAG_ONE_SHOT lets it fire once.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction("intentRemoteMessage");
        intent.putExtra("intentRemoteMessage", remoteMessage);

        // String.valueOf turns a missing id into "null", so a code is always produced; different
        // ids normally hash to different codes, which gives each message its own PendingIntent.
        int requestCode = String.valueOf(remoteMessage.getData().get("mxd_msg_id")).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Deeplink
        if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {
            // Direct user to another specific page like line status
            Intent intentLineStatus = new Intent(Intent.ACTION_VIEW);
            // MONITOR targets <primary_scheme>://<mxd_action>, e.g. an mxd_action of "status"
            // gives <primary_scheme>://status; with the fixed request code 0, MONITOR messages
            // with the same mxd_action resolve to one shared PendingIntent.
            intentLineStatus.setData(Uri.parse(getString(R.string.primary_scheme) + "://" + remoteMessage.getData().get("mxd_action")));

            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intentLineStatus, PendingIntent.FLAG_UPDATE_CURRENT);
        }else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("URL")) {
            // Open the document URL inside the app
            Intent intentLineStatus = new Intent(Intent.ACTION_VIEW);
            String _url = remoteMessage.getData().get("mxd_doc_url");

            // Every URL message shares this data URI; the per-message request code keeps a
            // separate PendingIntent, with its own title and URL, for each message.
            intentLineStatus.setData(Uri.parse(getString(R.string.primary_scheme) + "://URL"));
            intentLineStatus.putExtra("mxd_title", remoteMessage.getData().get("mxd_title"));
            intentLineStatus.putExtra("mxd_doc_url", _url);

            pendingIntent = PendingIntent.getActivity(this, requestCode, intentLineStatus, PendingIntent.FLAG_UPDATE_CURRENT);
        }else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("DEEPLINK")) {
            Intent intentLineStatus = new Intent(Intent.ACTION_VIEW);

            // DEEPLINK uses mxd_deeplink as the whole view URI with no scheme prefix, and it
            // passes the title and body as extras.
            intentLineStatus.setData(Uri.parse(remoteMessage.getData().get("mxd_deeplink")));
            intentLineStatus.putExtra("mxd_title", remoteMessage.getData().get("mxd_title"));
            intentLineStatus.putExtra("mxd_body", remoteMessage.getData().get("mxd_body"));

            pendingIntent = PendingIntent.getActivity(this, requestCode, intentLineStatus, PendingIntent.FLAG_UPDATE_CURRENT);

        }


        String channelId = getString(R.string.main_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Title and body are taken straight from the payload, and the body is also the expanded
        // big text; auto-cancel removes the notification on tap, and swiping it away fires the
        // delete broadcast.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(remoteMessage.getData().get("mxd_title"))
                .setContentText(remoteMessage.getData().get("mxd_body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("mxd_body")))
                .setDeleteIntent(createDeleteIntent(this, remoteMessage.getData().get("mxd_msg_id")))
                .setChannelId(channelId);
        // The "linestatus" group lets the system bundle several MONITOR notifications together.
        if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {
            notificationBuilder.setGroup("linestatus");
        }

        // Both branches set the same small icon; only Lollipop and later also tint it with the
        // accent color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.pw_notification);
            notificationBuilder.setColor(getResources().getColor(R.color.accent));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.pw_notification);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Logger2.d(TAG, "Displaying a notification to user");
            // mxd_msg_id must be a decimal int string, because Integer.valueOf throws
            // NumberFormatException on a missing or non-numeric id. A repeated id replaces the
            // earlier notification posted under that id.
            int nId = Integer.valueOf(remoteMessage.getData().get("mxd_msg_id"));
            notificationManager.notify(nId, notificationBuilder.build());
        }
    }

    /**
     * Builds the broadcast sent to NotificationDeleteBroadcastReciever when the user dismisses the
     * notification, carrying the message id; the request code derived from the id keeps one
     * PendingIntent per message, and FLAG_CANCEL_CURRENT cancels any earlier one for the same id
     * before making the new one.
     */
    private PendingIntent createDeleteIntent(Context mContext, String messageId) {
        Intent intent = new Intent(mContext, NotificationDeleteBroadcastReciever.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("messageid", messageId);
        return PendingIntent.getBroadcast(mContext, String.valueOf(messageId).hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
