/*
 * Collects a table's columns, two version numbers, internal and external migration statements and
 * unique-key column names, and turns them into SQLite DROP and CREATE statements.
 * AnnotationProcessor fills an instance through the add and set methods. Callers then read the
 * versions and ask for the update statements that fall inside a version range.
 */
package com.dorromex.persistence.sqlite.builder;

import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlTable {
    private String mName;
    /**
     * Insertion order is the column order of the CREATE statement. getColumns returns this same
     * list, so changes made through it affect later statements.
     */
    private List<SqlColumn> mColumns = new ArrayList<>();
    private int mVersionInternal;
    private int mVersionExternal;
    private List<SqlTableUpdate> mInternalUpdates = new ArrayList<>();
    private List<SqlTableUpdate> mExternalUpdates = new ArrayList<>();
    /**
     * Column names listed, in insertion order, inside the single UNIQUE clause of the CREATE
     * statement; duplicates are not removed.
     */
    private List<String> mPrimaryKeys = new ArrayList<>();

    public SqlTable(String name) {
        Parameter.isNotNull(name, "name must not be null");
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public List<SqlColumn> getColumns() {
        return mColumns;
    }

    public void setVersionInternal(int version) {
        mVersionInternal = version;
    }

    public int getVersionInternal() {
        return mVersionInternal;
    }

    public void setVersionExternal(int version) {
        mVersionExternal = version;
    }

    public int getVersionExternal() {
        return mVersionExternal;
    }

    public void addColumn(SqlColumn column) {
        Parameter.isNotNull(column, "column must not be null");
        mColumns.add(column);
    }

    public void addUniqueCompositeKey(String[] uniqueCompositeKeys) {
        Parameter.isNotNull(uniqueCompositeKeys, "List of primary keys must not be null");

        for (String uniqueCompositeKey : uniqueCompositeKeys) {
            mPrimaryKeys.add(uniqueCompositeKey);
        }
    }

    public String toDropStatement() {
        StringBuilder statement = new StringBuilder();

        // IF EXISTS lets the statement succeed even when the table does not exist.
        statement.append("DROP TABLE IF EXISTS ")
                 .append(mName);

        return statement.toString();
    }

    public String toCreateStatement() {
        StringBuilder statement = new StringBuilder();

        statement.append("CREATE TABLE ")
                 .append(mName)
                 .append(" (");

        // append columns with '(CreateStatement, )' * n - 1, n-th time only 'CreateStatement'
        Iterator<SqlColumn> columnIterator = mColumns.iterator();
        // Requires at least one column: with an empty list the first next() throws
        // NoSuchElementException.
        do {
            statement.append(columnIterator.next().toCreateStatement());
            if (columnIterator.hasNext()) {
                statement.append(", ");
            }
        } while (columnIterator.hasNext());

        // For example, columns a and b with unique keys a and b give CREATE TABLE t (a ..., b ...,
        // UNIQUE (a, b));
        if (mPrimaryKeys.size() > 0) {
            statement.append(", UNIQUE (");

            Iterator<String> primaryKeysIterator = mPrimaryKeys.iterator();
            do {
                statement.append(primaryKeysIterator.next());
                if (primaryKeysIterator.hasNext()) {
                    statement.append(", ");
                }
            } while (primaryKeysIterator.hasNext());

            statement.append(")");
        }

        statement.append(");");

        return statement.toString();
    }

    public void addInternalTableUpdate(SqlTableUpdate update) {
        Parameter.isNotNull(update, "update must not be null");
        mInternalUpdates.add(update);
    }

    public void addExternalTableUpdate(SqlTableUpdate update) {
        Parameter.isNotNull(update, "update must not be null");
        mExternalUpdates.add(update);
    }

    public List<SqlTableUpdate> getTableUpdatesInternal(int versionFrom, int versionTo) {
        List<SqlTableUpdate> tableUpdates = new ArrayList<>();

        for (SqlTableUpdate update : mInternalUpdates) {
            // Keeps updates whose whole range lies inside the requested bounds, inclusive and in
            // insertion order. For bounds 2 to 5, an update from 3 to 4 is kept, but 1 to 3 and 4
            // to 6 are not.
            if (update.getVersionFrom() >= versionFrom && update.getVersionTo() <= versionTo) {
                tableUpdates.add(update);
            }
        }

        return tableUpdates;
    }

    /**
     * Applies the same filter as the internal variant to the external update list.
     */
    public List<SqlTableUpdate> getTableUpdatesExternal(int versionFrom, int versionTo) {
        List<SqlTableUpdate> tableUpdates = new ArrayList<>();

        for (SqlTableUpdate update : mExternalUpdates) {
            if (update.getVersionFrom() >= versionFrom && update.getVersionTo() <= versionTo) {
                tableUpdates.add(update);
            }
        }

        return tableUpdates;
    }

}
