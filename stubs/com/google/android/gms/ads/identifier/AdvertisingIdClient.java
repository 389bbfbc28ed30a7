// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier). There is
// no Play services to hand out an advertising id, so the id is made per install: a random UUID,
// created on first use and kept in the app's SharedPreferences. Like the real client it blocks,
// so it refuses to run on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "gms_stand_in_advertising_id";
    private static final String KEY_ID = "advertising_id";

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        @Override
        public String toString() {
            return "{" + mId + "}";
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id);
        }
    }
}
