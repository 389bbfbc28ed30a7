package com.dorromex.trigger.ble.model.dao.interfaces;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;

import java.util.List;

/**
 * Storage contract for BLE triggers, keyed by their server id. Callers use isNewTrigger to choose
 * between insertTriggers and updateTriggers. updateTriggers only touches triggers whose server id
 * is already registered. Lookups by beacon take lists of BeaconEvent and are split into Apple and
 * Eddystone forms. deleteTrigger reports how many rows matched the server id.
 */
public interface BleTriggerDao {

    /**
     * Inserts the given list of triggers into the system.
     *
     * @param triggers the list of triggers.
     * @return A value identifying the row in which the data is stored, or -1 if it failed.
     */
    long insertTriggers(List<AbstractBleTrigger> triggers);

    /**
     * Updates the given list of triggers with the same server id already registered in the system.
     *
     * @param triggers the list of triggers.
     * @return true if at least one trigger was updated.
     */
    boolean updateTriggers(List<AbstractBleTrigger> triggers);

    /**
     * Checks if a trigger with a matching server id does not yet exist in the system.
     *
     * @param serverId The server id.
     * @return true if no trigger with the server id exists.
     */
    boolean isNewTrigger(String serverId);

    /**
     * Selects all "in range" triggers.
     *
     * @return a list of matching triggers.
     */
    List<AbstractBleTrigger> selectInRangeTriggers();

    /**
     * Selects all triggers contained in the database.
     *
     * @return a list of all triggers.
     */
    List<AbstractBleTrigger> selectAllTriggers();

    /**
     * Selects all matching Apple triggers.
     *
     * @param identifiers a list of apple identifiers to search by.
     * @return a list of matching triggers.
     */
    List<AbstractBleTrigger> selectMatchingAppleTriggers(List<BeaconEvent> identifiers);

    /**
     * Selects all matching Eddystone triggers.
     *
     * @param identifiers a list of eddystone identifiers to search by.
     * @return a list of matching triggers.
     */
    List<AbstractBleTrigger> selectMatchingEddystoneTriggers(List<BeaconEvent> identifiers);

    /**
     * Deletes a trigger with a matching serverid.
     *
     * @param serverId the server id of the trigger.
     * @return int The number of rows affected.
     */
    int deleteTrigger(String serverId);
}
