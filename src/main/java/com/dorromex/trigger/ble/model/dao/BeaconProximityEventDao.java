/*
 * Stores, removes and lists beacon proximity events in the beacon_proximity_event table. Inserts
 * go through the datastore's generic insert, and deletes use parameterised where clauses. Reads
 * pass the cursor to BeaconProximityEventCursorParser, which closes it. Rows are removed either by
 * beacon address or by age, using last-seen times in whole seconds.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.trigger.ble.model.BeaconProximityEvent;
import com.dorromex.trigger.ble.model.dao.interfaces.IBeaconProximityEventDao;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * Provides access to the persistent beacon proximity storage
 */
public class BeaconProximityEventDao implements IBeaconProximityEventDao {

    /**
     * Matches every row for one beacon address.
     */
    private static final String SQL_DELETE_NO_LONGER_VISIBLE_BEACONS = "address = ?";
    /**
     * The bound is inclusive, so a row seen exactly one day ago is deleted too.
     */
    private static final String SQL_DELETE_OLD_ENTRIES = "time_last_seen <= ? ";

    /**
     * A number of seconds in a day
     */
    private final int DAY_LENGTH_SECONDS = 24 * 60 * 60;

    private SqliteDatastore mDatastore;
    private BeaconProximityEventCursorParser mCursorParser;

    public BeaconProximityEventDao(SqliteDatastore datastore,
                                   BeaconProximityEventCursorParser cursorParser) {
        Parameter.isNotNull(datastore, "Parameter datastore must not be null.");
        Parameter.isNotNull(cursorParser, "Parameter cursorParser must not be null.");
        mDatastore = datastore;
        mCursorParser = cursorParser;
    }

    @Override
    public void insert(BeaconProximityEvent event) {
        mDatastore.insert(event);
    }

    /**
     * Removes all rows that share the event's address, not only the row matching this exact event.
     */
    @Override
    public void delete(BeaconProximityEvent event) {
        //@formatter:off
        mDatastore.delete("beacon_proximity_event",
            SQL_DELETE_NO_LONGER_VISIBLE_BEACONS,
            new String[] {event.getAddress()});
        //@formatter:on
    }

    @Override
    public int deleteOldEvents() {
        // The current Unix time in seconds minus 86,400. For example, at 1,700,086,400 seconds the
        // cutoff is 1,700,000,000.
        final int oneDayAgo = (int) (System.currentTimeMillis() / 1_000) - DAY_LENGTH_SECONDS;
        //@formatter:off
        return mDatastore.delete("beacon_proximity_event",
            SQL_DELETE_OLD_ENTRIES,
            new String[] {Integer.toString(oneDayAgo)});
        //@formatter:on
    }

    /**
     * Every row and column is read, and the parser closes the cursor.
     */
    @Override
    public List<BeaconProximityEvent> getBeaconProximityEvents() {
        //@formatter:off
        Cursor cursor = mDatastore.query("beacon_proximity_event",
            null,
            null,
            null,
            null,
            null,
            null);
        //@formatter:on

        return mCursorParser.getBeaconProximityEvents(cursor);
    }
}
