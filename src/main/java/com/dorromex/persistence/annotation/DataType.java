package com.dorromex.persistence.annotation;

/**
 * The column datatype within the SQL Data table row.
 */
public enum DataType {
    /**
     * These constant names match the five SQLite column type affinities.
     */
    TEXT, INTEGER, BLOB, REAL, NUMERIC
}
