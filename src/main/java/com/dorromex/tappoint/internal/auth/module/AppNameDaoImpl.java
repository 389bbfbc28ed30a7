/*
 * Keeps one application name in a private shared preferences file so it can be cleared, saved and
 * loaded. Each method locks on the instance, so calls through one object do not interleave, and
 * clear and save return the result of commit, telling whether the write was stored.
 */
package com.dorromex.tappoint.internal.auth.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.utility.Parameter;

/** A shared preferences DAO implementation for providing access to application name. */
class AppNameDaoImpl implements AppNameDao {

    /* Constants */
    private static final String PREFERENCES = "appname.instance.preferences";
    private static final String NAME_ID = "appname.name";

    /* Private members */
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context The Android context
     */
    public AppNameDaoImpl(Context context) {
        // Fails fast on null, since each later call resolves the preferences through this context.
        Parameter.isNotNull(context, "Parameter context must not be null.");
        this.mContext = context;
    }

    /** {@inheritDoc} */
    @Override
    public boolean clear() {
        synchronized (this) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.remove(NAME_ID);
            return editor.commit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean save(String appName) {
        synchronized (this) {
            // Checked inside the lock before any editor opens, so a rejected name leaves the
            // stored data unchanged.
            Parameter.isNotNullOrEmpty(appName, "Parameter appName must not be null or empty.");
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(NAME_ID, appName);
            return editor.commit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String load() {
        synchronized (this) {
            // Gives null if no name was saved, or after clear.
            return getSharedPreferences().getString(NAME_ID, null);
        }
    }

    /** Returns the app name shared preferences. */
    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
