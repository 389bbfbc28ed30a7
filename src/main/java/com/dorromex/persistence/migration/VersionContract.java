package com.dorromex.persistence.migration;

/**
 * Version contract represents an SQLite table that will contain meta information that describes
 * each table and it's internal/external version at a state in the application's model.
 */
public class VersionContract {

    /**
     * getModelVersions spells model_name literally in its selection, so renaming MODEL_NAME needs
     * that string changed too.
     */
    public static final String TABLE_NAME = "meta_model_versions";
    public static final String MODEL_NAME = "model_name";
    public static final String MODEL_INTERNAL_VERSION = "internal_version";
    public static final String MODEL_EXTERNAL_VERSION = "external_version";
}
