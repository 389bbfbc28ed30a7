/*
 * Keeps the last sync time, in seconds, as one int in a private SharedPreferences file that the
 * constructor opens once.
 */
package com.dorromex.tappoint.internal.sync.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.utility.Parameter;

public class SyncTimeDaoImpl implements SyncTimeDao {

    private static final String PREFERENCES = "com.dorromex.tappoint.synctime";
    private static final String LAST_SYNCED_AT = "last_synced_time";

    private SharedPreferences mSharedPreferences;

    public SyncTimeDaoImpl(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        // The preferences handle is fetched here and reused by both save and load.
        mSharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    // ________________________________________________________________________
    // Access Methods
    // ------------------------------------------------------------------------

    @Override
    public void saveLastSyncTime(int seconds) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(LAST_SYNCED_AT, seconds);
        // apply writes asynchronously, so this returns before the value reaches disk and reports
        // no failure.
        editor.apply();
    }

    @Override
    public int loadLastSyncTime() {
        // Returns 0 when nothing has been saved yet.
        return mSharedPreferences.getInt(LAST_SYNCED_AT, 0);
    }
}
