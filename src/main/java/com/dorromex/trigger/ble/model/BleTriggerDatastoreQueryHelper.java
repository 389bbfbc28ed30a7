/*
 * Turns rows from a BLE trigger cursor into BleTrigger objects. getTriggers resolves every column
 * index once, then for each row builds a trigger from the constructor fields and applies type,
 * dates, identifiers, rate control and dwell values through setters, closing the cursor
 * afterwards. Every column named in BleTriggerContract must be present in the cursor.
 */
package com.dorromex.trigger.ble.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A datastore query helper which builds BLE triggers from database cursors.
 */
public class BleTriggerDatastoreQueryHelper implements IDatastoreQueryHelper<AbstractBleTrigger> {
    /**
     * Returns null instead of a list of column names.
     */
    @Override
    public String[] getColumns() {
        return null;
    }

    @Override
    public List<AbstractBleTrigger> getTriggers(Cursor cursor) {
        // A null cursor, or one with no rows, yields an empty list.
        List<AbstractBleTrigger> triggers = new ArrayList<AbstractBleTrigger>();
        TriggerScheduleParser triggerScheduleParser = new TriggerScheduleParser();
        if(null != cursor) {
            if (cursor.moveToFirst()) {
                // Indexes are looked up once before the loop; getColumnIndexOrThrow throws
                // IllegalArgumentException if any column is absent, so the query must include all
                // of them.
                int idIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.ID);
                int stateIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.CURRENT_STATE);
                int majorIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.MAJOR);
                int minorIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.MINOR);
                int uuidIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.UUID);
                int proximityIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_PROXIMITY);
                int statesIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_STATES);
                int currentProximityIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.CURRENT_PROXIMITY);
                int serverIdIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.SERVER_ID);
                int typeIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_TYPE);
                int instanceIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_INSTANCE_ID);
                int namespaceIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_NAMESPACE);
                int startDateIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_START_DATE);
                int endDateIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.TRIGGER_END_DATE);
                int rateControlIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.RATE_CONTROL_ID);
                int dwellIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.DWELL_TIME);
                int dwellTimeFirstSeenIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.DWELL_TIME_FIRST_SEEN);
                int dwellTimeLastSeenIdx = cursor.getColumnIndexOrThrow(BleTriggerContract.DWELL_TIME_LAST_SEEN);
                // A do-while is used because moveToFirst already placed the cursor on the first
                // row; a plain while on moveToNext would skip that row.
                do {
                    int id = cursor.getInt(idIdx);
                    int major = cursor.getInt(majorIdx);
                    int minor = cursor.getInt(minorIdx);
                    int state = cursor.getInt(stateIdx);
                    int triggerStates = cursor.getInt(statesIdx);
                    int proximity = cursor.getInt(proximityIdx);
                    int currentProximity = cursor.getInt(currentProximityIdx);
                    String serverId = cursor.getString(serverIdIdx);
                    BleTrigger bleTrigger = new BleTrigger(id, major, minor, state, triggerStates, proximity,
                            currentProximity, serverId);

                    // Dates are stored as strings and parsed by one TriggerScheduleParser created
                    // per call.
                    String startDateString = cursor.getString(startDateIdx);
                    Date startDate = triggerScheduleParser.fromStringToDate(startDateString);
                    String endDateString = cursor.getString(endDateIdx);
                    Date endDate = triggerScheduleParser.fromStringToDate(endDateString);


                    int triggerType = cursor.getInt(typeIdx);

                    bleTrigger.setTriggerType(triggerType);
                    bleTrigger.setStartDate(startDate);
                    bleTrigger.setEndDate(endDate);
                    bleTrigger.setUuid(cursor.getString(uuidIdx));
                    bleTrigger.setNamespace(cursor.getString(namespaceIdx));
                    bleTrigger.setInstanceId(cursor.getString(instanceIdx));
                    bleTrigger.setRateControlId(cursor.getString(rateControlIdx));
                    bleTrigger.setDwellTime(cursor.getInt(dwellIdx));
                    bleTrigger.setDwellTimeFirstSeen(cursor.getInt(dwellTimeFirstSeenIdx));
                    bleTrigger.setDwellTimeLastSeen(cursor.getInt(dwellTimeLastSeenIdx));
                    triggers.add(bleTrigger);
                } while (cursor.moveToNext());
            }
            // Closes the cursor after reading, so callers must not use it again once this returns.
            cursor.close();
        }
        return triggers;
    }
}
