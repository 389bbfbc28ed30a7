/*
 * Holds one migration statement with the from and to versions it covers, read by SqlTable's range
 * filters; the statement must be non-null, and the versions are not checked.
 */
package com.dorromex.persistence.sqlite.builder;

import com.dorromex.utility.Parameter;

public class SqlTableUpdate {
    private int mFrom;
    private int mTo;
    private String mStatement;

    public SqlTableUpdate(int versionFrom, int versionTo, String statement) {
        Parameter.isNotNull(statement, "statement must not be null");

        mFrom = versionFrom;
        mTo = versionTo;
        mStatement = statement;
    }

    public int getVersionFrom() {
        return mFrom;
    }

    public int getVersionTo() {
        return mTo;
    }

    public String getStatement() {
        return mStatement;
    }
}
