package com.dorromex.tappoint.sync;

import com.dorromex.tappoint.trigger.Trigger;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * Details of the triggers that were added/removed from the SDK from synchronising.
 *
 */
public class SyncResult {

    /**
     * The lists are stored as given, not copied, and the getters return them directly. Changes
     * made through any holder are visible to all.
     */
    private final List<Trigger> mTriggersAdded;
    private final List<Trigger> mTriggersRemoved;

    /**
     * Initialises a result.
     *
     * @param triggersAdded The triggers added to the SDK.
     * @param triggersRemoved The triggers removed from the SDK.
     */
    SyncResult(List<Trigger> triggersAdded, List<Trigger> triggersRemoved) {
        // Nulls are rejected here, so the getters never return null, only possibly empty lists.
        Parameter.isNotNull(triggersAdded, "Parameter triggersAdded must not be null.");
        Parameter.isNotNull(triggersRemoved, "Parameter triggersRemoved must not be null.");
        mTriggersAdded = triggersAdded;
        mTriggersRemoved = triggersRemoved;
    }

    /**
     * @return the triggers added to the SDK (can be empty but not null).
     */
    public List<Trigger> getTriggersAdded() {
        return mTriggersAdded;
    }

    /**
     * @return the triggers removed from the SDK (can be empty but not null).
     */
    public List<Trigger> getTriggersRemoved() {
        return mTriggersRemoved;
    }

}
