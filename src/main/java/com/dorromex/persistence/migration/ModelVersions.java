package com.dorromex.persistence.migration;

import android.content.ContentValues;

import com.dorromex.utility.Parameter;

/**
 * Represents a meta version table that will contain internal and external versions for the table
 * it represents.
 *
 */
public class ModelVersions {

    private String mName;
    private int mInternalVersion;
    private int mExternalVersion;

    /**
     * The default constructor for initialising an internal versions object.
     * @param name              the model name related to the versions provided.
     * @param internalVersion   the internal version of the model.
     * @param externalVersion   the external version of the model.
     */
    public ModelVersions(String name, int internalVersion, int externalVersion) {
        // The name is required; the version numbers are stored unchecked.
        Parameter.isNotNull(name, "Parameter name must not be null.");
        mName = name;
        mInternalVersion = internalVersion;
        mExternalVersion = externalVersion;
    }

    /**
     * @return Returns the table name that the version row represents.
     */
    public String getModelName() {
        return mName;
    }

    /**
     * @return The internal version of the table.
     */
    public int getInternalVersion() {
        return mInternalVersion;
    }

    /**
     * @return The external version of the table.
     */
    public int getExternalVersion() {
        return mExternalVersion;
    }

    /**
     * @return a populated content values object to be used with an SQLiteDatabase update for
     * the table versions thats' backed by an SQL store on disk.
     */
    public ContentValues getContentValues() {
        // Keys are the VersionContract columns. model_name is UNIQUE, so inserting these values
        // with CONFLICT_REPLACE replaces any existing row for the same model.
        ContentValues contentValues = new ContentValues();
        contentValues.put(VersionContract.MODEL_NAME, mName);
        contentValues.put(VersionContract.MODEL_INTERNAL_VERSION, mInternalVersion);
        contentValues.put(VersionContract.MODEL_EXTERNAL_VERSION, mExternalVersion);
        return contentValues;
    }


}
