package com.dorromex.trigger.ble.model.dao.interfaces;

import com.dorromex.trigger.ble.model.BeaconProximityEvent;

import java.util.List;

/**
 * Data access object for bluetooth beacon proximity events.
 */
public interface IBeaconProximityEventDao {
    /**
     * This method will return all beacon proximity events.
     * @return  The list of beacon proximity events.
     */
    List<BeaconProximityEvent> getBeaconProximityEvents();

    /**
     * Deletes the specified resource.
     * @param beaconEvent The specific event to delete.
     */
    void delete(BeaconProximityEvent beaconEvent);

    /**
     * Inserts the specified resource.
     * @param beaconEvent An object containing the beacon event.
     */
    void insert(BeaconProximityEvent beaconEvent);

    /**
     * Deletes old beacon proximity events.
     * @return The No of events that were deleted.
     */
    int deleteOldEvents();
}
