/*
 * Holds one column definition and renders it as a column clause for a SQLite CREATE TABLE
 * statement, which SqlTable joins with its other columns.
 */
package com.dorromex.persistence.sqlite.builder;

import com.dorromex.persistence.annotation.DataType;
import com.dorromex.utility.Parameter;

public class SqlColumn {
    private String mName;
    private DataType mType;
    private String mDefault;
    private boolean mNullable;
    private boolean mPrimaryKey;

    public SqlColumn(String name, DataType type, String defaultValue, boolean nullable, boolean primaryKey) {
        Parameter.isNotNull(name, "name must not be null");
        Parameter.isNotNull(type, "type must not be null");

        mName = name;
        mType = type;
        mDefault = defaultValue;
        mNullable = nullable;
        mPrimaryKey = primaryKey;
    }

    public String getColumnName() {
        return mName;
    }

    /**
     * Clauses are appended in a fixed order: name, type, key, default, nullability. For example,
     * an INTEGER primary key named age with default 0 and nullable false yields age INTEGER
     * PRIMARY KEY AUTOINCREMENT DEFAULT 0 NOT NULL.
     */
    public String toCreateStatement() {
        StringBuilder statement = new StringBuilder();

        statement.append(mName)
                 .append(" ")
                 .append(getDataTypeString());

        if (mPrimaryKey) {
            statement.append(" PRIMARY KEY");
            if (mType == DataType.INTEGER) {
                statement.append(" AUTOINCREMENT");
            }
        }

        // A null or empty default emits no DEFAULT clause. Only TEXT defaults are wrapped in
        // single quotes, so x becomes 'x'.
        if (mDefault != null && mDefault.length() > 0) {
            statement.append(" DEFAULT ");
            if (mType == DataType.TEXT) {
                statement.append(String.format("'%s'", mDefault));
            } else {
                statement.append(mDefault);
            }
        }

        // Nullable columns add no constraint and rely on SQLite's default of allowing NULL.
        if (!mNullable) {
            statement.append(" NOT NULL");
        }

        return statement.toString();
    }

    /**
     * Any DataType constant outside these five cases yields an empty type string.
     */
    private String getDataTypeString() {
        String typeString = "";

        switch (mType) {
            case TEXT:
                typeString = "TEXT";
                break;
            case BLOB:
                typeString = "BLOB";
                break;
            case INTEGER:
                typeString = "INTEGER";
                break;
            case REAL:
                typeString = "REAL";
                break;
            case NUMERIC:
                typeString = "NUMERIC";
                break;
        }

        return typeString;
    }
}
