package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.trigger.ble.model.BeaconNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Deserializes a Cursor obtained from a SQlite query into List of BeaconNetworks
 */
public class BeaconNetworkCursorParser {
    public List<BeaconNetwork> getBeaconNetwork(Cursor cursor) {
        List<BeaconNetwork> beaconNetworks = new ArrayList<>();

        // A null or empty cursor gives an empty list. A non-null cursor is closed once its rows
        // are all read.
        if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndex returns -1 for an absent column instead of throwing, unlike the other
            // cursor parsers.
            final int indexId = cursor.getColumnIndex("id");
            final int indexName = cursor.getColumnIndex("name");
            final int indexNetworkId = cursor.getColumnIndex("network_id");
            final int indexBeaconProfile = cursor.getColumnIndex("beacon_profile");
            final int indexSecurityProfile = cursor.getColumnIndex("security_profile");

            do {
                BeaconNetwork beaconNetwork = new BeaconNetwork(
                    getStringFromCursor(cursor, indexId),
                    getStringFromCursor(cursor, indexName),
                    getStringFromCursor(cursor, indexNetworkId),
                    getStringFromCursor(cursor, indexBeaconProfile));

                // The security profile is not a constructor argument, so it is set separately.
                beaconNetwork.setSecurityProfile(getStringFromCursor(cursor, indexSecurityProfile));

                beaconNetworks.add(beaconNetwork);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return beaconNetworks;
    }

    private String getStringFromCursor(Cursor cursor, int index) {
        return cursor.getString(index);
    }
}
