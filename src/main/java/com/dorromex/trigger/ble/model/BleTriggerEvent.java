/*
 * Records that a BLE trigger fired at a given moment, and maps that record to a SQLite row. The
 * constructor checks through Parameter that the server id is neither null nor empty and that the
 * timestamp is not null. getValues turns the fields into ContentValues for storage, and
 * getWhereClause with getTableName tell the persistence layer where a matching row lives. The
 * timestamp is stored as the text DateParser produces.
 */
package com.dorromex.trigger.ble.model;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.dorromex.persistence.annotation.Column;
import com.dorromex.persistence.annotation.DataType;
import com.dorromex.persistence.annotation.Table;
import com.dorromex.persistence.sqlite.ISqliteStorable;
import com.dorromex.trigger.ble.utils.DateParser;
import com.dorromex.utility.Parameter;

import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
@Table(
    tableName = "ble_trigger_event",
    columns = {
        @Column(name = BleTriggerEventContract.ID, dataType = DataType.INTEGER, primaryKey = true, nullable = false),
        @Column(name = BleTriggerEventContract.TRIGGER_SERVER_ID, dataType = DataType.TEXT, nullable = false),
        @Column(name = BleTriggerEventContract.EVENT_TIMESTAMP, dataType = DataType.TEXT, nullable = false)
    }
)
public class BleTriggerEvent implements ISqliteStorable {

    private int mDatabaseId;
    private String mTriggerServerId;
    private Date mEventTimestamp;

    public BleTriggerEvent(String triggerServerId, Date eventTimestamp) {
        Parameter.isNotNullOrEmpty(triggerServerId, "triggerServerId must not be null or empty");
        Parameter.isNotNull(eventTimestamp, "eventTimestamp must not be null");
        mTriggerServerId = triggerServerId;
        mEventTimestamp = eventTimestamp;
    }

    public int getTriggerDatabaseId() {
        return mDatabaseId;
    }

    public String getTriggerServerId() {
        return mTriggerServerId;
    }

    public Date getEventTimestamp() {
        return mEventTimestamp;
    }

    // A new DateParser is built on each call. This text form is what goes into the event_timestamp
    // column.
    String getEventTimestampString() {
        return new DateParser().fromDateToString(mEventTimestamp);
    }

    @Override
    public ContentValues getValues() {
        // Only the server id and the timestamp are put, so the _id column is not set here.
        ContentValues values = new ContentValues();

        values.put(BleTriggerEventContract.TRIGGER_SERVER_ID, mTriggerServerId);
        values.put(BleTriggerEventContract.EVENT_TIMESTAMP, getEventTimestampString());

        return values;
    }

    // Rows are matched by server id alone. Every stored event for the same trigger satisfies the
    // clause, whatever its timestamp.
    @Override
    public String getWhereClause() {
        // The server id is escaped and quoted so it cannot alter the clause
        return String.format(Locale.UK, "%s = %s", BleTriggerEventContract.TRIGGER_SERVER_ID,
            DatabaseUtils.sqlEscapeString(getTriggerServerId()));
    }

    @Override
    public String getTableName() {
        return BleTriggerEventContract.TABLE_NAME;
    }
}
