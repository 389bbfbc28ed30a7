/*
 * Persists one ApplicationModel as two strings, its id and token, in a private SharedPreferences
 * file, and reads or removes them as a pair. Each method opens the preferences from the injected
 * context afresh, so no state is held beyond that context.
 */
package com.dorromex.tappointauth.application.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorromex.tappointauth.application.model.ApplicationModel;

import javax.inject.Inject;

public class ApplicationSharedPreferencesDao implements IApplicationDao {
    private static final String TAG = ApplicationSharedPreferencesDao.class.getSimpleName();
    private static final String PREFERENCES = "app.instance.preferences";
    private static final String INSTANCE_ID = "app.id";
    private static final String TOKEN = "app.token";

    private final Context mContext;

    @Inject
    public ApplicationSharedPreferencesDao(final Context context) {
        mContext = context;
    }

    @Override
    public boolean save(ApplicationModel applicationModel) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Both strings go into one editor so a single commit writes them together.
        editor.putString(INSTANCE_ID, applicationModel.getId());
        editor.putString(TOKEN, applicationModel.getToken());

        // commit writes synchronously; its boolean result is returned to the caller and logged as
        // success or fail.
        boolean commitSuccess = editor.commit();
        Log.d(TAG, "App. instance id " + applicationModel.getId() + " save: " + (commitSuccess ? "success" : "fail"));
        return commitSuccess;
    }

    @Override
    public ApplicationModel load() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        String appId = sharedPreferences.getString(INSTANCE_ID, null);
        String token = sharedPreferences.getString(TOKEN, null);

        ApplicationModel loadedApplicationModel = null;
        // A model is built only when both keys are present; if either is missing, as after clear,
        // null is returned.
        if (appId != null && token != null) {
            loadedApplicationModel = new ApplicationModel(appId, token);
            Log.d(TAG, "App. instance id " + loadedApplicationModel.getId() + " loaded");
        }

        return loadedApplicationModel;
    }

    @Override
    public boolean clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only these two keys are removed, so any other entries in the same file stay.
        editor.remove(INSTANCE_ID);
        editor.remove(TOKEN);
        boolean commitSuccess = editor.commit();
        Log.d(TAG, "Consumer instance id remove: " + (commitSuccess ? "success" : "fail"));
        return commitSuccess;
    }
}
