/*
 * Reads and updates beacon triggers through the app's ContentResolver against the
 * BleTriggerProvider content URI. Each call builds a Query and either passes the resulting cursor
 * to BleTriggerCursorParser, which turns it into BeaconTrigger objects and closes it, or issues an
 * update. Single-row operations match on the server_id column, not the local row id.
 */
package com.dorromex.tappoint.internal.component;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorromex.tappoint.internal.util.Query;
import com.dorromex.trigger.ble.model.dao.BleTriggerProvider;
import com.dorromex.utility.Parameter;

import java.util.List;

class BleTriggerDaoImpl implements BleTriggerDao {

    /**
     * The placeholder is bound from the selection arguments, so the identifier is passed as a
     * value rather than joined into the SQL text.
     */
    private static final String SINGLE_TRIGGER_SELECTION = "server_id = ?";

    private Context mContext;
    private BleTriggerCursorParser mCursorParser;

    public BleTriggerDaoImpl(Context context, BleTriggerCursorParser cursorParser) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(cursorParser, "Parameter cursorParser must not be null.");
        mContext = context;
        mCursorParser = cursorParser;
    }

    @Override
    public List<BeaconTrigger> selectAll() {

        ContentResolver contentResolver = mContext.getContentResolver();
        Query triggerQuery = new Query(BleTriggerProvider.sContentUri,
                null,
                null,
                null,
                null);

        // All projection, selection and sort values are null, so every column of every row is
        // requested. If the resolver returns a null cursor, the parser turns it into an empty
        // list.
        Cursor cursor = queryResolver(contentResolver, triggerQuery);

        return mCursorParser.getTriggers(cursor);
    }

    @Override
    public BeaconTrigger select(String identifier) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Query triggerQuery = new Query(BleTriggerProvider.sContentUri,
                null,
                SINGLE_TRIGGER_SELECTION, new String[]{identifier},
                null);

        Cursor cursor = queryResolver(contentResolver, triggerQuery);

        if (cursor != null) {

            List<BeaconTrigger> triggerList = mCursorParser.getTriggers(cursor);
            // When several rows share a server id, only the first row the cursor returns is used.
            // When no row matches, the result is null.
            if (triggerList.size() > 0) {
                return triggerList.get(0);
            }
        }
        return null;
    }


    @Override
    public int update(BeaconTrigger trigger) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null.");

        // The values come from the trigger itself, and the row to change is chosen by the
        // trigger's server id.
        ContentValues values = trigger.getValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        Query triggerQuery = new Query(BleTriggerProvider.sContentUri,
                null, SINGLE_TRIGGER_SELECTION, new String[]{trigger.getServerId()}, null);

        // Returns the count reported by ContentResolver.update, so 0 means no row had that server
        // id.
        return update(contentResolver, triggerQuery, values);
    }

    /**
     * This method and queryResolver are protected so that subclasses can replace the actual
     * resolver calls.
     */
    protected int update(ContentResolver contentResolver, Query query, ContentValues values) {
        return contentResolver.update(query.getUri(), values, query.getSelection(), query.getSelectionArgs());
    }

    protected Cursor queryResolver(ContentResolver contentResolver, Query triggerQuery) {
        return contentResolver.query(
                triggerQuery.getUri(),
                triggerQuery.getProjection(),
                triggerQuery.getSelection(),
                triggerQuery.getSelectionArgs(),
                triggerQuery.getSortOrder());
    }
}
