/*
 * Converts every row of a trigger-table cursor into a BeaconTrigger. Each row's schedule dates are
 * parsed with the injected TriggerScheduleParser, and either the UUID or the instance id and
 * namespace are filled in according to the row's trigger type. The cursor is consumed and closed
 * here, so callers get a list and must not reuse the cursor; a null or empty cursor yields an
 * empty list.
 */
package com.dorromex.tappoint.internal.component;

import android.database.Cursor;

import com.dorromex.trigger.ble.model.BleTriggerType;
import com.dorromex.trigger.ble.model.IDatastoreQueryHelper;
import com.dorromex.trigger.ble.model.TriggerScheduleParser;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BleTriggerCursorParser implements IDatastoreQueryHelper<BeaconTrigger> {

    private TriggerScheduleParser mScheduleParser;

    public BleTriggerCursorParser(final TriggerScheduleParser scheduleParser) {
        Parameter.isNotNull(scheduleParser, "Parameter scheduleParser must not be null.");
        mScheduleParser = scheduleParser;
    }

    @Override
    public String[] getColumns() {
        return new String[0];
    }

    @Override
    public List<BeaconTrigger> getTriggers(Cursor cursor) {
        // The list is created up front, so every path returns a non-null list.
        List<BeaconTrigger> beaconTriggers = new ArrayList<BeaconTrigger>();
        if (cursor != null) {
            try {
            // moveToFirst returns false when the cursor has no rows. The loop is then skipped, the
            // cursor is still closed, and the list stays empty.
            if (cursor.moveToFirst()) {
                // Column indices are resolved once before the loop. getColumnIndexOrThrow throws
                // IllegalArgumentException if any listed column is missing from the cursor, which
                // aborts the whole parse.
                int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
                int triggerCurrentStateColumnIndex  = cursor.getColumnIndexOrThrow("current_state");
                int majorColumnIndex = cursor.getColumnIndexOrThrow("major");
                int minorColumnIndex = cursor.getColumnIndexOrThrow("minor");
                int uuidColumnIndex = cursor.getColumnIndexOrThrow("uuid");
                int triggerProximityColumnIndex = cursor.getColumnIndexOrThrow("trigger_proximity");
                int triggerStatesColumnIndex = cursor.getColumnIndexOrThrow("trigger_states");
                int currentDistanceColumnIndex = cursor.getColumnIndexOrThrow("current_distance");
                int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
                int appSpecificJsonColumnIndex = cursor.getColumnIndexOrThrow(BeaconTrigger.Contract.APP_SPECIFIC_JSON);
                int instanceIdColumnIndex = cursor.getColumnIndexOrThrow("trigger_instance_id");
                int namespaceColumnIndex = cursor.getColumnIndexOrThrow("trigger_namespace");
                int triggerTypeColumnIndex = cursor.getColumnIndexOrThrow("trigger_type");
                int startDateColumnIndex = cursor.getColumnIndexOrThrow("trigger_start_date");
                int endDateColumnIndex = cursor.getColumnIndexOrThrow("trigger_end_date");
                int rateControlIdColumnIndex = cursor.getColumnIndexOrThrow("rate_control_id");

                do {
                    BeaconTrigger beaconTrigger = new BeaconTrigger(
                            cursor.getInt(idColumnIndex),
                            cursor.getInt(majorColumnIndex),
                            cursor.getInt(minorColumnIndex),
                            cursor.getInt(triggerCurrentStateColumnIndex),
                            cursor.getInt(triggerStatesColumnIndex),
                            cursor.getInt(triggerProximityColumnIndex),
                            cursor.getInt(currentDistanceColumnIndex),
                            cursor.getString(serverIdIndex),
                            cursor.getString(appSpecificJsonColumnIndex));

                    // Start and end dates are stored as strings and turned into Date objects by
                    // the schedule parser, one row at a time.
                    Date startDate = mScheduleParser.fromStringToDate(cursor.getString(startDateColumnIndex));
                    Date endDate = mScheduleParser.fromStringToDate(cursor.getString(endDateColumnIndex));
                    beaconTrigger.setStartDate(startDate);
                    beaconTrigger.setEndDate(endDate);
                    String rateControlId = cursor.getString(rateControlIdColumnIndex);
                    beaconTrigger.setRateControlId(rateControlId);
                    // The trigger type must be set before the branch below, because the branch
                    // reads it back through getTriggerType.
                    beaconTrigger.setTriggerType(cursor.getInt(triggerTypeColumnIndex));

                    // iBeacon rows take only the uuid column, and Eddystone rows take only
                    // instance id and namespace. A row of any other type gets none of these three
                    // values.
                    if (BleTriggerType.IBEACON == beaconTrigger.getTriggerType()) {
                        beaconTrigger.setUuid(cursor.getString(uuidColumnIndex));
                    } else if (BleTriggerType.EDDYSTONE == beaconTrigger.getTriggerType()) {
                        beaconTrigger.setInstanceId(cursor.getString(instanceIdColumnIndex));
                        beaconTrigger.setNamespace(cursor.getString(namespaceColumnIndex));
                    }

                    beaconTriggers.add(beaconTrigger);
                } while (cursor.moveToNext());
            }

            } finally {
            // The finally block closes the cursor even when a column lookup or a BeaconTrigger
            // constructor check fails mid-loop. In that case the exception propagates and no
            // partial list is returned.
            cursor.close();
            }
        }

        return beaconTriggers;
    }
}
