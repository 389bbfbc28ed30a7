// Stand-in for Firebase Installations (firebase-installations): no Firebase server here, so the
// installation id is made on this install, a random UUID kept in the app's SharedPreferences
// ("com.google.firebase.installations", key "id"), and stays the same until the app's data is
// cleared.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {

    private static FirebaseInstallations instance;

    private final Context context;

    private FirebaseInstallations(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Task<String> getId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.installations", Context.MODE_PRIVATE);
        synchronized (FirebaseInstallations.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).apply();
            }
            return Tasks.forResult(id);
        }
    }
}
