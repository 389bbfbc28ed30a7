/*
 * Turns every row of a beacon proximity query into a BeaconProximityEvent. The finally block
 * closes the cursor whether reading succeeds or throws, and a null or empty cursor gives an empty
 * list.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.trigger.ble.model.BeaconProximityEvent;

import java.util.ArrayList;
import java.util.List;

public class BeaconProximityEventCursorParser {
    public List<BeaconProximityEvent> getBeaconProximityEvents(Cursor cursor) {
        List<BeaconProximityEvent> beaconProximityEventList = new ArrayList<>();

        try {
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException for a missing column, and the cursor is still closed.
            final int indexAddress = cursor.getColumnIndexOrThrow("address");
            final int indexMajor = cursor.getColumnIndexOrThrow("major");
            final int indexMinor = cursor.getColumnIndexOrThrow("minor");
            final int indexUuid = cursor.getColumnIndexOrThrow("uuid");
            final int indexInstance = cursor.getColumnIndexOrThrow("instance");
            final int indexNamespace = cursor.getColumnIndexOrThrow("namespace");
            final int indexType = cursor.getColumnIndexOrThrow("type");
            final int indexLastSeen = cursor.getColumnIndexOrThrow("time_last_seen");

            do {
                // The arguments go in the order address, uuid, major, minor, instance, namespace,
                // type, last seen. This differs from the lookup order above: uuid comes second.
                // The last-seen time is read as an int, the same seconds value the DAO compares
                // against.
                final BeaconProximityEvent beaconProximityEventItem = new BeaconProximityEvent(
                    cursor.getString(indexAddress),
                    cursor.getString(indexUuid),
                    cursor.getInt(indexMajor),
                    cursor.getInt(indexMinor),
                    cursor.getString(indexInstance),
                    cursor.getString(indexNamespace),
                    cursor.getInt(indexType),
                    cursor.getInt(indexLastSeen)
                );

                beaconProximityEventList.add(beaconProximityEventItem);
            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return beaconProximityEventList;
    }
}
