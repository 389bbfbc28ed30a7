/*
 * Stores the anonymous consumer's ID in a private shared preferences file. save writes the ID,
 * load rebuilds an AnonymousConsumer from it, and clear empties the file. Only the ID is
 * persisted, so a loaded consumer is built with the ID-only constructor.
 */
package com.dorromex.tappoint.internal.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.consumerauth.dao.IConsumerDao;
import com.dorromex.consumerauth.model.AbstractConsumerModel;
import com.dorromex.utility.Parameter;

/** A shared preferences DAO implementation for providing access to consumer model. */
public class AnonymousConsumerDao implements IConsumerDao<AbstractConsumerModel> {

    /* Constants */
    private static final String PREFERENCES_FILE = "consumer.instance.preferences";
    private static final String KEY_INSTANCE_ID = "consumer.id";

    /* Private members */
    private SharedPreferences mSharedPreferences;

    /**
     * Constructor
     *
     * @param context The Android context
     */
    public AnonymousConsumerDao(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean clear() {
        // Removes every key in this preferences file, not only the consumer ID, and returns
        // whether the commit succeeded.
        return mSharedPreferences.edit().clear().commit();
    }

    /** {@inheritDoc} */
    @Override
    public AnonymousConsumer load() {
        String consumerId = mSharedPreferences.getString(KEY_INSTANCE_ID, null);

        // If no ID was ever saved, or the file was cleared, this returns null rather than a
        // consumer.
        if(consumerId != null) {
            return new AnonymousConsumer(consumerId);
        }
        else {
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean save(final AbstractConsumerModel consumer) {
        boolean isSaved = false;

        // Any other model type, or null, fails this check, and the method returns false without
        // writing.
        if(consumer instanceof AnonymousConsumer) {
            isSaved = mSharedPreferences.edit().putString(KEY_INSTANCE_ID, consumer.getConsumerId()).commit();
        }

        return isSaved;
    }
}
