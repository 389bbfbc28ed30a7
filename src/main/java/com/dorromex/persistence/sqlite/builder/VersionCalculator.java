package com.dorromex.persistence.sqlite.builder;

import com.dorromex.utility.Parameter;

import java.util.List;

public class VersionCalculator {
    /**
     * Calculates the database version based on the tables.
     * The sum of all table versions is the actual database version.
     * @param tables List of tables that will be included into the SQLite database.
     * @return The calculated database version.
     */
    public int getDatabaseVersion(List<SqlTable> tables) {
        Parameter.isNotNull(tables, "Parameter tables must not be null");

        int dbVersion = 0;
        for (SqlTable table : tables) {
            // Sums both versions of every table. Tables at (2, 1) and (3, 0) give 6, so raising
            // any table version raises the database version.
            dbVersion += table.getVersionInternal() + table.getVersionExternal();
        }

        return dbVersion;
    }
}
