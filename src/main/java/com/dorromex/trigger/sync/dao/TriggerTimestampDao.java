package com.dorromex.trigger.sync.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Dao class handling saving timestamp, which is used to check when was last time trigger sync
 * was made.
 *
 */
public class TriggerTimestampDao {

    private static final String TRIGGER_SHARED_PREFERENCES = "triggerPreferences";
    private static final String KEY_TRIGGER_TIMESTAMP = "triggerTimestamp";

    private final SharedPreferences mSharedPreferences;

    public TriggerTimestampDao(final Context context) {
        mSharedPreferences = context.getSharedPreferences(TRIGGER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Save timestamp.
     * 
     * @param timeStamp Current time to be stored. 
     * @return            Result of the save, if failed return false, otherwise true.
     */
    public boolean save(final long timeStamp) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(KEY_TRIGGER_TIMESTAMP, timeStamp);
        return editor.commit();
    }

    /**
     * Return stored timestamp.
     *
     * @return stored timestamp.
     */
    public long getTimestamp() {
        return mSharedPreferences.getLong(KEY_TRIGGER_TIMESTAMP, 0);
    }

    /**
     * Delete timestamp from SharedPreferences.
     * 
     * @return Result of delete operation. 
     */
    public boolean clear() {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }
}
