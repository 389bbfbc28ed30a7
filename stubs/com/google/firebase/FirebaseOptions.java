// Stand-in for Firebase's FirebaseOptions (firebase-common): the project id and the app id, read
// from the app's string resources "project_id" and "google_app_id" (null where the app has none).
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {

    private final String projectId;
    private final String applicationId;

    private FirebaseOptions(String projectId, String applicationId) {
        this.projectId = projectId;
        this.applicationId = applicationId;
    }

    static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions(string(context, "project_id"), string(context, "google_app_id"));
    }

    private static String string(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
