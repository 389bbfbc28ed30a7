package com.dorromex.persistence.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorromex.persistence.sqlite.builder.SqlTableUpdate;

public class MigrationRunner {

    /**
     * Runs the migration provided within a database.
     *
     * @param database        database to execute the affects updates
     * @param affects the affects to execute in the database.
     * @return true if the statement was executed without error.
     */
    public boolean runMigration(SQLiteDatabase database, SqlTableUpdate affects) {
        // An SQLException becomes a false return and is not rethrown. Callers must check the
        // result.
        boolean success = false;
        try {
            database.execSQL(affects.getStatement());
            success = true;
        } catch (SQLException ex) {
            // failures are reported through the return value
        }
        return success;
    }
}
