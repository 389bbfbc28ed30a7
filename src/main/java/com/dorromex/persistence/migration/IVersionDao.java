package com.dorromex.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes one version row per model in the VersionContract table. createIfNonExistant
 * must run first, because queries against a table that does not exist fail.
 */
public interface IVersionDao {

    /**
     * Inserts or updates the model version in the database.
     *
     * @param versions model versions object representing the versions to be updated in the database
     * @param database the database to use
     * @return the id of the updated row.
     */
    long insert(ModelVersions versions, SQLiteDatabase database);

    /**
     * Returns a list of ModelVersion, containing all information about entire set of tables in the
     * database.
     *
     * @param database database
     * @return a list of model versions.
     */
    List<ModelVersions> selectAllVersions(SQLiteDatabase database);

    /**
     * Returns a ModelVersions object associated with the name provided if found, will return null
     * otherwise
     *
     * @param database  database to query
     * @param modelName model name to query
     * @return the ModelVersions object associated to the name provided or null if not found
     */
    ModelVersions getModelVersions(SQLiteDatabase database, String modelName);

    /**
     * Creates the table if it doesn't exist.
     *
     * @param database the database to use
     */
    void createIfNonExistant(SQLiteDatabase database);
}
