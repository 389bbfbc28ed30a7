package com.dorromex.persistence.migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.utility.Parameter;

/**
 * TimestampDao
 * <p>
 * Clears the stored timestamps of trigger events.
 * <p>
 */
public class TimestampDao {

    private final static String KEY_TRIGGER_TIMESTAMP = "triggerTimestamp";
    private final static String TRIGGER_SHARED_PREFERENCES = "triggerPreferences";

    private final SharedPreferences mSharedPreferences;

    /**
     * Constructor for this {@link TimestampDao}.
     *
     * @param context The context to use for this {@link TimestampDao}.
     */
    public TimestampDao(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mSharedPreferences = context.getSharedPreferences(TRIGGER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Clears the timestamps from storage.
     */
    public void clearTimestamps() {

        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Only this key is removed. Other entries in the same preferences file stay.
        editor.remove(KEY_TRIGGER_TIMESTAMP);
        // apply() returns before the removal reaches disk.
        editor.apply();

    }
}
