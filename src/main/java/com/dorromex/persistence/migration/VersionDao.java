/*
 * Stores and reads one row per model name in the meta_model_versions table, holding that model's
 * internal and external version numbers. createIfNonExistant must run before insert or the
 * queries, because they all reference that table. Because model_name is unique, insert acts as an
 * upsert. Both queries map cursor rows into ModelVersions and close the cursor in a finally block.
 */
package com.dorromex.persistence.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * VersionDao abstracts inserting and selecting meta table version's in the SQLite database.
 */
public class VersionDao implements IVersionDao {

    public VersionDao() {
    }

    @Override
    public long insert(ModelVersions versions, SQLiteDatabase database) {
        // With model_name UNIQUE, CONFLICT_REPLACE replaces an existing row for the same name
        // instead of failing. The result is the row id, or -1 on error, and Migrator treats only
        // values above 0 as saved.
        return database.insertWithOnConflict(VersionContract.TABLE_NAME, null, versions.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public List<ModelVersions> selectAllVersions(SQLiteDatabase database) {
        List<ModelVersions> modelVersions = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Null arguments select every column and row in no set order; an empty table yields an
            // empty list rather than null.
            cursor = database.query(VersionContract.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are resolved once and reused for every row.
                int colIdName = cursor.getColumnIndex(VersionContract.MODEL_NAME);
                int colIdInternal = cursor.getColumnIndex(VersionContract.MODEL_INTERNAL_VERSION);
                int colIdExternal = cursor.getColumnIndex(VersionContract.MODEL_EXTERNAL_VERSION);
                do {
                    String name = cursor.getString(colIdName);
                    int internal = cursor.getInt(colIdInternal);
                    int external = cursor.getInt(colIdExternal);
                    ModelVersions versions = new ModelVersions(name, internal, external);
                    modelVersions.add(versions);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return modelVersions;
    }

    @Override
    public ModelVersions getModelVersions(SQLiteDatabase database, String modelName) {
        ModelVersions modelVersions = null;
        Cursor cursor = null;
        try {
            // The name is bound to the ? placeholder rather than concatenated into the SQL. Only
            // the first row is read, and the unique constraint allows at most one match. The
            // method returns null when no row matches.
            cursor = database.query(VersionContract.TABLE_NAME, null,
                    " model_name = ?", new String[]{
                    modelName
            }, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex(VersionContract.MODEL_NAME));
                int internal = cursor.getInt(cursor.getColumnIndex(VersionContract.MODEL_INTERNAL_VERSION));
                int external = cursor.getInt(cursor.getColumnIndex(VersionContract.MODEL_EXTERNAL_VERSION));
                modelVersions = new ModelVersions(name, internal, external);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return modelVersions;
    }

    @Override
    public void createIfNonExistant(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        // Produces CREATE TABLE IF NOT EXISTS meta_model_versions(model_name TEXT NOT NULL UNIQUE,
        // internal_version INTEGER NOT NULL, external_version INTEGER NOT NULL), so repeated calls
        // leave an existing table and its rows untouched.
        builder.append("CREATE").append(" TABLE").append(" IF NOT EXISTS").append(" ");
        builder.append(VersionContract.TABLE_NAME).append("(").append(VersionContract.MODEL_NAME).append(" ").append("TEXT NOT NULL UNIQUE, ");
        builder.append(VersionContract.MODEL_INTERNAL_VERSION).append(" ").append("INTEGER NOT NULL, ");
        builder.append(VersionContract.MODEL_EXTERNAL_VERSION).append(" ").append("INTEGER NOT NULL").append(")");

        String sql = builder.toString();
        database.execSQL(sql);
    }
}
