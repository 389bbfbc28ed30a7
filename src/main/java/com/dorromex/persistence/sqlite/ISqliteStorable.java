/*
 * Supplies SqliteDatastore with a row's table, column values and update WHERE clause.
 */
package com.dorromex.persistence.sqlite;

import android.content.ContentValues;

public interface ISqliteStorable {
	
	public String getTableName();

	public ContentValues getValues();

	public String getWhereClause();

}
