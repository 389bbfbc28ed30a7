package com.dorromex.persistence.migration;

import com.dorromex.persistence.sqlite.builder.SqlTable;

/**
 * IMigrator offers the model migration contract.
 */
public interface IMigrator {

    /**
     * Migrates the table model to match the version currently being used within the application.
     *
     * @param versions a collection of versions representing the current state of the model.
     * @param table    the SqlTable representation used to detect the updates required.
     * @return true if the migration was successful.
     */
    boolean migrateModel(ModelVersions versions, SqlTable table);
}
