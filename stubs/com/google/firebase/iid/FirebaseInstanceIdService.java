// Stand-in for Firebase's old FirebaseInstanceIdService (firebase-iid, removed from Firebase since):
// the base class of a service told when the instance-id token changes. Android delivers that as
// an intent with action "com.google.firebase.INSTANCE_ID_EVENT"; the stand-in calls
// onTokenRefresh for it. A plain android.app.Service, so a run or Robolectric test can start it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
