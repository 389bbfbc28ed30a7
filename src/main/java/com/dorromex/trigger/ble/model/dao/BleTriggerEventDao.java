/*
 * Reads, inserts and prunes rows of the ble_trigger_event table through the SqliteDatastore, and
 * the cursor parser turns result rows into BleTriggerEvent objects. The constructor checks both
 * collaborators for null once and keeps them for the life of the object.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.trigger.ble.model.BleTriggerEvent;
import com.dorromex.trigger.ble.model.dao.interfaces.IBleTriggerEventDao;
import com.dorromex.utility.Parameter;

import java.util.Date;
import java.util.List;

/**
 * The implementation of bluetooth trigger event data access object.
 */
public class BleTriggerEventDao implements IBleTriggerEventDao {
    private BleTriggerEventCursorParser mCursorParser;
    private SqliteDatastore mDatastore;

    /**
     * Binds two string arguments: the rate control id and the cut-off time in epoch milliseconds.
     * SQLite divides the millisecond text by 1000 as integers, so 90500 becomes 90 seconds after
     * the epoch before 'unixepoch' turns it into a datetime. The inner join drops events whose
     * trigger_server_id has no ble_trigger row, and rows come back newest first.
     */
    private static final String SQL_SELECT_TRIGGER_EVENTS =
        "SELECT trigger_server_id, event_timestamp " +
            "FROM ble_trigger_event " +
            "INNER JOIN ble_trigger ON ble_trigger_event.trigger_server_id = ble_trigger.server_id " +
            "WHERE rate_control_id = ? " +
            "AND datetime(event_timestamp, 'utc') >= datetime(?/1000, 'unixepoch', 'utc') " +
            "ORDER BY event_timestamp DESC;";
    /**
     * Where clause with no placeholders, which is why the delete passes an empty argument array;
     * the seven-day window is measured from the database's current time on each call.
     */
    private static final String SQL_DELETE_OLD_ENTRIES =
        "datetime(event_timestamp, 'utc') <= datetime('now', '-7 days', 'utc')";

    /**
     * Constructor.
     * @param cursorParser The cursor parser.
     * @param datastore The datastore to connect to.
     */
    public BleTriggerEventDao(BleTriggerEventCursorParser cursorParser, SqliteDatastore datastore) {

        Parameter.isNotNull(cursorParser, "Parameter cursorParser must not be null.");
        Parameter.isNotNull(datastore, "Parameter datastore must not be null.");

        mCursorParser = cursorParser;
        mDatastore = datastore;
    }

    @Override
    public List<BleTriggerEvent> selectTriggerEventsWithRateControlSinceTimestamp(String rateControlId, Date timestamp) {

        Parameter.isNotNullOrEmpty(rateControlId, "Parameter rateControlId must not be null or empty.");
        Parameter.isNotNull(timestamp, "Parameter timestamp must not be null.");

        String timestampAsString = String.valueOf(timestamp.getTime());

        SQLiteDatabase database = mDatastore.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQL_SELECT_TRIGGER_EVENTS, new String[] { rateControlId, timestampAsString });

        return mCursorParser.getTriggerEvents(cursor);
    }

    @Override
    public int deleteExpiredTriggerEvents() {
        return mDatastore.delete(
            "ble_trigger_event",
            SQL_DELETE_OLD_ENTRIES,
            new String[] { });
    }

    @Override
    public void insert(BleTriggerEvent triggerEvent) {
        mDatastore.insert(triggerEvent);
    }
}
