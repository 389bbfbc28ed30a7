/*
 * Reads, inserts and clears rows of the beacon_network table through a SqliteDatastore. The
 * query's cursor goes straight to BeaconNetworkCursorParser, which builds the list and closes the
 * cursor, so nothing here closes it.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.trigger.ble.model.BeaconNetwork;
import com.dorromex.trigger.ble.model.dao.interfaces.BeaconNetworkDao;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * Implementation of {@link BeaconNetworkDao}
 */
public class BeaconNetworkDaoImpl implements BeaconNetworkDao {

    private BeaconNetworkCursorParser mCursorParser;
    private SqliteDatastore mDatastore;

    public BeaconNetworkDaoImpl(BeaconNetworkCursorParser cursorParser,
                                SqliteDatastore datastore) {
        Parameter.isNotNull(cursorParser, "Parameter cursorParser must not be null");
        Parameter.isNotNull(datastore, "Parameter datastore must not be null");
        mCursorParser = cursorParser;
        mDatastore = datastore;
    }

    @Override
    public List<BeaconNetwork> selectAll() {
        // All nulls select every column and row, with no grouping or ordering.
        final Cursor cursor = mDatastore.query("beacon_network", null, null, null, null, null, null);
        return mCursorParser.getBeaconNetwork(cursor);
    }

    @Override
    public long insert(List<BeaconNetwork> beaconNetworks) {
        Parameter.isNotNull(beaconNetworks, "Parameter networks must not be null.");
        // The whole list is handed to the datastore in one call, and its result is returned
        // unchanged.
        return mDatastore.insert(beaconNetworks);
    }

    @Override
    public int deleteAll() {
        // Passes a null where clause and null arguments, so no row is filtered out of the delete.
        return mDatastore.delete("beacon_network", null, null);
    }
}
