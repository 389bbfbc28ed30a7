package com.dorromex.trigger.ble.model.dao.interfaces;

import com.dorromex.trigger.ble.model.BeaconNetwork;

import java.util.List;

/**
 * Storage contract for beacon networks; insert takes a whole list in one call.
 */
public interface BeaconNetworkDao {
    int deleteAll();

    /**
     * Inserts a list of beacon networks into the system.
     *
     * @param beaconNetworks the list of beacon networks.
     */
    long insert(List<BeaconNetwork> beaconNetworks);

    /**
     *
     * Selects all beacons in the database along with their networks.
     *
     * @return the beacons and their networks.
     */
    List<BeaconNetwork> selectAll();
}
