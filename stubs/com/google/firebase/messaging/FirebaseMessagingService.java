// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): the base
// class of the app's push services, a plain android.app.Service. Android delivers a push as an
// intent with action "com.google.firebase.MESSAGING_EVENT" and the message's data as extras, and
// a new token with action "com.google.firebase.messaging.NEW_TOKEN" and extra "token"; the
// stand-in hands these to onMessageReceived / onNewToken. A run or a Robolectric test starts the
// service with such an intent (there is no FCM server here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
