/*
 * Hands out the SqliteDatastore for the ble_trigger_store database. The instance is held in a
 * static field, so the static getters share one instance. The two static getBleDatastore overloads
 * create it only when none exists yet. The instance method getBleDatastoreWithClasses always
 * builds a new one from the classes collected through addModel, and replaces the shared field with
 * it. A single DbCorruptedErrorHandler is created on first use and reused for every datastore
 * built here.
 */
package com.dorromex.trigger.ble.model.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import com.dorromex.persistence.sqlite.DbCorruptedErrorHandler;
import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class for retrieving a valid instance of a ble trigger datastore
 */
public class BleDatastoreFactory {

    private static SqliteDatastore mSqliteDatastore;
    private static DbCorruptedErrorHandler mDbCorruptedErrorHandler;
    /**
     * Unlike the static fields, this list belongs to each factory instance. addModel appends
     * classes as given, duplicates included.
     */
    private List<Class<?>> mModels = new ArrayList<>();

    public static final String DATABASE_NAME = "ble_trigger_store";

    public static SqliteDatastore getBleDatastore(Context context, List<Class<?>> dbClasses) {
        Parameter.isNotNull(context, "Parameter context must not be null");

        // Once a datastore exists, dbClasses is ignored, so the classes from the call that created
        // it are the ones used.
        if (mSqliteDatastore == null) {
            mSqliteDatastore = new SqliteDatastore(context, DATABASE_NAME, dbClasses, getDbErrorHandler(context));
        }

        return mSqliteDatastore;
    }

    private static DatabaseErrorHandler getDbErrorHandler(Context context) {
        // Created on first use and kept in a static field, so every datastore built here gets the
        // same handler.
        DbCorruptedErrorHandler errorHandler = mDbCorruptedErrorHandler;
        if (errorHandler == null) {
            errorHandler = new DbCorruptedErrorHandler(context);
            mDbCorruptedErrorHandler = errorHandler;
        }
        return errorHandler;
    }

    public BleDatastoreFactory addModel(Class<?> modelClass) {
        mModels.add(modelClass);
        return this;
    }

    public SqliteDatastore getBleDatastoreWithClasses(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null");
        // Replaces any shared instance, so later static getBleDatastore calls return this one.
        mSqliteDatastore = new SqliteDatastore(context, DATABASE_NAME, mModels, getDbErrorHandler(context));
        return mSqliteDatastore;
    }

    /**
     * Returns the shared {@link SqliteDatastore} instance, creating it if it does not exist yet.
     *
     * @param context the context used to open the datastore
     *
     * @return the shared datastore
     */
    public static SqliteDatastore getBleDatastore(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null");

        if (mSqliteDatastore == null) {
            // This overload builds the datastore without a class list.
            mSqliteDatastore = new SqliteDatastore(context, DATABASE_NAME, getDbErrorHandler(context));
        }

        return mSqliteDatastore;
    }
}
