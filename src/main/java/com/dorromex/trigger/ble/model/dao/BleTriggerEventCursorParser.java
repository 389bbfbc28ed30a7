package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.trigger.ble.model.BleTriggerEvent;
import com.dorromex.trigger.ble.model.BleTriggerEventContract;
import com.dorromex.trigger.ble.utils.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Deserializes a Cursor obtained from a SQlite query into List of {@link BleTriggerEvent}
 */
public class BleTriggerEventCursorParser {

    private DateParser mDateParser;

    public BleTriggerEventCursorParser(DateParser dateParser) {
        mDateParser = dateParser;
    }

    /**
     * A null or empty cursor gives an empty list. A missing column throws before any row is read.
     * A non-null cursor is closed after reading.
     */
    public List<BleTriggerEvent> getTriggerEvents(Cursor cursor) {

        List<BleTriggerEvent> events = new ArrayList<>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int indexServerId = cursor.getColumnIndexOrThrow(BleTriggerEventContract.TRIGGER_SERVER_ID);
                final int indexEventTimestamp = cursor.getColumnIndexOrThrow(BleTriggerEventContract.EVENT_TIMESTAMP);

                do {
                    // The stored text must be in the format BleTriggerEvent writes through DateParser.
                    // A null result reaches the constructor's not-null check.
                    Date eventTimestampDate = mDateParser.fromStringToDate(cursor.getString(indexEventTimestamp));
                    BleTriggerEvent event = new BleTriggerEvent(
                        cursor.getString(indexServerId),
                        eventTimestampDate
                    );

                    events.add(event);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }
}
