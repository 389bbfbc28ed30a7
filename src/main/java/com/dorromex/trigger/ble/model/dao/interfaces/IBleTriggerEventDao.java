package com.dorromex.trigger.ble.model.dao.interfaces;

import com.dorromex.trigger.ble.model.BleTriggerEvent;

import java.util.Date;
import java.util.List;

/**
 * This data access object will handle all trigger events stored.
 */
public interface IBleTriggerEventDao {
    /**
     * Selects all trigger events and all trigger associated to the given rate control since the given timestamp.
     *
     * @param rateControlId The rate control id.
     * @param timestamp The timestamp since when to select events.
     * @return A list of trigger events.
     */
    List<BleTriggerEvent> selectTriggerEventsWithRateControlSinceTimestamp(String rateControlId, Date timestamp);

    /**
     * Deletes all expired trigger events from the database.
     * - A trigger event is expired when older than 7 days.
     *
     * @return The amount of deleted trigger events.
     */
    int deleteExpiredTriggerEvents();

    /**
     * Inserts the specified trigger event resource into the datastore.
     * @param bleTriggerEvent An object containing the trigger event.
     */
    void insert(BleTriggerEvent bleTriggerEvent);
}
