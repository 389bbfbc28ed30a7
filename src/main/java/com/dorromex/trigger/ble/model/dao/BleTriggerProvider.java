/*
 * Exposes the ble_trigger table for reading through a content URI built from the app's own package
 * name. onCreate must run before query, since it sets the authority, the public content URI and
 * the matcher. query then turns a matched URI into a where clause and reads through a datastore
 * fetched lazily on first use. The insert, update, delete and getType hooks do not touch the
 * table.
 */
package com.dorromex.trigger.ble.model.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.utility.Parameter;

/**
 * ContentProvider for exposing Bluetooth Triggers to external applications.
 */
public class BleTriggerProvider extends ContentProvider {

    private static String AUTHORITY = "";
    private static final String BASE_PATH_BLE_TRIGGER = "ble_trigger_table";

    public static final int URI_TYPE_BLE_TRIGGER = 1;
    public static final int URI_TYPE_BLE_TRIGGER_ID = 2;

    /**
     * Public and static so other code can build query URIs; it stays Uri.EMPTY until onCreate has
     * run.
     */
    public static Uri sContentUri = Uri.EMPTY;
    private UriMatcher mUriMatcher;
    private SqliteDatastore mDatastore;

    @Override
    public boolean onCreate() {
        final String packageName = getContext().getPackageName();
        AUTHORITY = packageName + ".bletriggerprovider";
        sContentUri = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_BLE_TRIGGER);
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, BASE_PATH_BLE_TRIGGER, URI_TYPE_BLE_TRIGGER);
        // The '*' wildcard matches any single path segment, so both ble_trigger_table and
        // ble_trigger_table/abc resolve, while deeper paths do not match.
        mUriMatcher.addURI(AUTHORITY, BASE_PATH_BLE_TRIGGER + "/*", URI_TYPE_BLE_TRIGGER_ID);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Not implemented.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Parameter.isNotNull(uri, "Parameter uri must not be null");

        String whereClause;
        String[] selectionClauseArgs;

        switch (mUriMatcher.match(uri)) {
            case URI_TYPE_BLE_TRIGGER:
                whereClause = selection;
                selectionClauseArgs = selectionArgs;
                break;
            case URI_TYPE_BLE_TRIGGER_ID:
                // For an id URI the caller's selection and selectionArgs are ignored, and the id
                // comes from path segment 1 because segment 0 is the base path, e.g.
                // ble_trigger_table/42 gives _id = '42'.
                whereClause = "_id = ?";
                final String id = uri.getPathSegments().get(1);
                selectionClauseArgs = new String[] {id};
                break;
            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        // Created once, on the first query, unless setDatastore already supplied one, in which
        // case the factory is never called.
        if(mDatastore == null) {
            mDatastore = BleDatastoreFactory.getBleDatastore(getContext());
        }

        final Cursor cursor =
            mDatastore.query(
                "ble_trigger",
                projection,
                whereClause,
                selectionClauseArgs,
                null,
                null,
                sortOrder);
        // Registers the cursor with the content resolver so that observers of this URI can be told
        // to re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not implemented.
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Not implemented.
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Not implemented.
        return 0;
    }

    void setDatastore(SqliteDatastore datastore) {
        mDatastore = datastore;
    }
}
