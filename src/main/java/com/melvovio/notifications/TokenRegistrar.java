package com.melvovio.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.teldera.buslondon.R;

import analytics.AnalyticsTracker;
import app.notifications.NotificationConfig;
import app.utils.AppLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * *****    OUR TOKEN PROVIDER    *****
 *
 * This class requests tokens for push notifications from Firebase and handles the result of
 * registering the token with the backend. It also shows incoming messages as local notifications.
 */
public class TokenRegistrar implements PushCallbacks,Callback {

    private static final String tag = "com.melvovio.notifications.c";
    public static TokenRegistrar instance = null;
    /** Told how a registration with the backend went. */
    public interface PushRegisterListener {
        void onPushRegisterSuccess();

        void onPushRegisterFail();
    }

    public PushRegisterListener listener = null;
    public boolean registering = false;
    public String token = "";
    /** Sent with the registration request; set by the app. */
    public String userAgent = "";
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Created on the first call; every later call returns that same object until the static field
     * is reassigned.
     */
    public static TokenRegistrar getInstance() {
        if (instance == null) {
            instance = new TokenRegistrar();
        }

        return instance;
    }



    /**
     * Fetches the Firebase installation id and passes it to the callback.
     */
    public void fetchInstallationId( PushCallbacks.TokenListener callback) {
        // The callback runs when the id task succeeds, not inside this method, so this returns
        // before the id is known.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task has no result, so the callback is called only on success.
                if (task.isSuccessful()) {
                    String gcmID =  task.getResult();
                    callback.onToken(gcmID);
                }
            }
        });

    }


    /**
     * OkHttp calls this when the request could not be completed. It clears registering so another
     * attempt can start, and reports the failure to the listener, which is the
     * PushNotificationHandler once one has been constructed.
     */
    @Override // Callback for the token registration request
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        AppLog.warn(tag,"Firebase Token register with Relaybird failed");
        registering = false;
        e.printStackTrace();

        if(listener != null){
            listener.onPushRegisterFail();
        }
    }

    /**
     * OkHttp calls this for any HTTP status that comes back, not only 2xx. Success here means the
     * backend was reached.
     */
    @Override // Callback for the token registration request
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        AppLog.info(tag,"onResponse [" + response.toString() + "]");
        // The body is not read; closing the response frees its connection.
        response.close();
        // Asks Firebase for the current token again, so the stored hash matches the token Firebase
        // holds now.
        requestToken(new PushCallbacks.TokenListener() {
            @Override
            public void onToken(String newToken) {
                // registering is cleared here only once Firebase hands back a token.
                registering = false;

                if (newToken != null) {
                    // store the hash of the token and the time stamp for the hash
                    if(call.request().tag() != null) {
                        // The Context travels as the request tag. Counters are stored only when
                        // the tag is a Context.
                        if (call.request().tag() instanceof Context) {
                            Context context = (Context) call.request().tag();
                            if (context != null) {
                                // Stores only the 32-bit String.hashCode of the token, never the
                                // token itself, along with the epoch-millis time it was written.
                                // apply() writes in the background.
                                SharedPreferences sharedPref = context.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putLong("last_check", System.currentTimeMillis());
                                editor.putInt("hash", newToken.hashCode());
                                editor.apply();
                            }
                        }
                    }
                    if(listener != null) {
                        listener.onPushRegisterSuccess();
                    }
                } else {
                    AppLog.info(tag, "Token null for responseReceived");
                }
            }
        });
    }

    /**
     * Requests a token to be issued by Firebase
     */
    public void requestToken( PushCallbacks.TokenListener callback) {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // The callback is invoked only for a successful task with a non-null token. On
                // failure nothing is called, so callers get no failure signal.
                if(task != null) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        if(token != null){
                            callback.onToken(token);
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers the token with the app's backend: a GET to the registration address stored under
     * "url" (NotificationConfig), with the token and, in test mode, test=t. The Context goes as the
     * request's tag, where onResponse reads it. Without an address or token nothing is sent.
     */
    public void sendRegistration(Context context, boolean testEnabled, String newToken) {
        String url = NotificationConfig.get(context, "url");
        if (url == null || newToken == null) {
            AppLog.warn(tag, "register: no url or token");
            registering = false;
            return;
        }
        try {
            url += "&token=" + URLEncoder.encode(newToken, "UTF-8") + "&platform=android" + (testEnabled ? "&test=t" : "");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        token = newToken;
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .tag(context.getApplicationContext())
                .build();
        httpClient.newCall(request).enqueue(this);
    }

    /**
     * Opens the given url or deep link in an activity.
     */
    public void launchUrl(Activity context,String notificationTitle, String component) {
        AppLog.info(tag,"launchUrl " + component);
        // A null component does nothing. Any other value, http or not, is opened with ACTION_VIEW.
        if(component != null) {
            if (component.startsWith("http")) {
                // makes sure the handler exists
                PushNotificationHandler.getInstance();
            }
            AppLog.info(tag,"internal deep link or url callback not set");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(component));
            // makes sure the handler exists
            PushNotificationHandler.getInstance();
            // startActivity throws when no activity handles the URI. Catching it keeps the caller
            // running.
            try {
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a fixed set of data keys into a Bundle. Keys absent from the payload are stored as
     * null.
     */
    public Bundle extractBundle(RemoteMessage msg){
        Bundle bundle = new Bundle();
        bundle.putString("mxd_type", msg.getData().get("mxd_type"));
        bundle.putString("mxd_event", msg.getData().get("mxd_event"));
        bundle.putString("mxd_msg_id", msg.getData().get("mxd_msg_id"));
        bundle.putString("mxd_title", msg.getData().get("mxd_title"));
        bundle.putString("mxd_body", msg.getData().get("mxd_body"));
        bundle.putString("mxd_action", msg.getData().get("mxd_action"));
        bundle.putString("mxd_doc_url", msg.getData().get("mxd_doc_url"));
        bundle.putString("mxd_deeplink", msg.getData().get("mxd_deeplink"));
        bundle.putString("mx_positive_button", msg.getData().get("mx_positive_button"));
        bundle.putString("mx_negative_button", msg.getData().get("mx_negative_button"));
        bundle.putString("mx_deeplink_url", msg.getData().get("mx_deeplink_url"));

        return bundle;
    }

    /**
     * This extension generates a local Notification in the notification tray for the user to swipe on.
     */
    public void showLocalNotification(Context context, RemoteMessage remoteMessage) {
        AppLog.info(tag,"showLocalNotificationToUser");

        // A notification needs a context, an mxd_type and an mxd_msg_id. Without any of them, this
        // only logs and shows nothing.
        if(context == null){
            AppLog.warn(tag,"context null");
        }
        else if(remoteMessage.getData() == null || remoteMessage.getData().get("mxd_type") == null || remoteMessage.getData().get("mxd_msg_id") == null){
            AppLog.warn(tag,"remote message null or invalid");
        }
        else {

            int smallIcon = 0;

            Bundle logData = new Bundle();
            logData.putString("messageid", remoteMessage.getData().get("mxd_msg_id"));
            logData.putString("type", remoteMessage.getData().get("mxd_type"));
            // Logged before the notification is built, so the event is recorded even if notify()
            // is skipped later.
            AnalyticsTracker.logEvent("Notification_Show", logData);

            Log.d(tag, "logging id [" + remoteMessage.getData().get("mxd_msg_id") + "]");

            // The payload goes under "intentRemoteMessage", the key handleIntent looks for when
            // the user taps.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NotificationConfig.get(context, "intent")));
            Bundle bundle = extractBundle(remoteMessage);
            intent.putExtra("intentRemoteMessage", bundle);
            Log.d(tag, "intent url = " + NotificationConfig.get(context, "intent"));

            // PendingIntents are matched by action, data, component and request code, not by
            // extras. The message's own request code keeps a PendingIntent, with its own extras,
            // for each message. FLAG_IMMUTABLE is required from Android 12.
            int requestCode = remoteMessage.getData().get("mxd_msg_id").hashCode();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {

                Intent monitorIntent = new Intent(Intent.ACTION_VIEW);
                monitorIntent.setData(Uri.parse(NotificationConfig.get(context,"scheme") + "://" + remoteMessage.getData().get("mxd_action")));
                AppLog.info(tag,"updated intent for = MONITOR");
                pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, monitorIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            String channelId = NotificationConfig.get(context,"channel");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(remoteMessage.getData().get("mxd_title")) // title for notification
                            .setContentText(remoteMessage.getData().get("mxd_body"))// body for notification
                            .setAutoCancel(true)// clear notification after click
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getData().get("mxd_body"))
                            );

            String id = remoteMessage.getData().get("mxd_msg_id");
            Intent deleteIntent = new Intent(context, NotificationDeleteBroadcastReciever.class);
            deleteIntent.setAction("notification_cancelled");
            deleteIntent.putExtra("messageid", id);

            // The message's request code gives each notification its own delete PendingIntent,
            // with this message's messageid.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, requestCode, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setDeleteIntent(deletePendingIntent);
            // The default channel is set first so MONITOR can override it below.
            notificationBuilder.setChannelId(channelId);

            if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {
                notificationBuilder.setGroup("linestatus");

                String lineChannelId = NotificationConfig.get(context,"linechannel");
                // An unset or empty linechannel keeps the default channel.
                if (lineChannelId != null && lineChannelId.length() > 0) {
                    notificationBuilder.setChannelId(lineChannelId);
                }
            }

            // The stored int counts as valid only if it resolves to a resource name. The default 0
            // is never a valid resource id, so an unset value falls back to white.
            int colour = context.getSharedPreferences(NotificationConfig.PREFS, Context.MODE_PRIVATE).getInt("colour", 0);
            boolean valid = false;
            Resources resources = context.getResources();
            try{
                String name = resources.getResourceName(colour);
                valid = true;
            } catch (Resources.NotFoundException e) {

            }

            // The stored value is a colour resource id, resolved here to the colour itself.
            if (valid == true) {

                notificationBuilder.setColor(context.getResources().getColor(colour));
            }
            else{
                notificationBuilder.setColor(context.getResources().getColor(R.color.white));
            }

            int iconRef = context.getSharedPreferences(NotificationConfig.PREFS, Context.MODE_PRIVATE).getInt("icon", 0);
            resources = context.getResources();
            valid = false;

            // 0 means no icon was stored.
            if (iconRef != 0) {

                try{
                    String name = resources.getResourceName(iconRef);
                    valid = true;
                } catch (Resources.NotFoundException e) {

                }

                if (valid == true) {
                    smallIcon = iconRef;
                }
                else {
                    smallIcon = R.drawable.default_icon;
                }
            }
            else{
                smallIcon = R.drawable.default_icon;
            }

            // Android rejects a notification without a valid small icon, which is why every path
            // above ends with a drawable.
            notificationBuilder.setSmallIcon(smallIcon);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                if (remoteMessage.getData().get("mxd_msg_id") != null) {
                    AppLog.info(tag,"Displaying a notification to user");
                    // Integer.valueOf throws for a non-numeric id. Reusing an id replaces the
                    // notification already shown; for example, test messages always carry "4", so
                    // each one replaces the last.
                    int notiId = Integer.valueOf(remoteMessage.getData().get("mxd_msg_id"));

                    notificationManager.notify(notiId, notificationBuilder.build());
                }
            }
        }
    }
}
