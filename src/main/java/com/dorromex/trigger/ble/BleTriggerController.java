/*
 * Thin layer over a BleTriggerDao that registers, updates, removes and checks stored BLE triggers.
 * It turns DAO row counts into booleans or log lines. Every call goes straight to the DAO passed
 * to the constructor, and the class keeps no other state.
 */
package com.dorromex.trigger.ble;

import android.util.Log;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.utility.Parameter;

import java.util.List;

public class BleTriggerController {
    private static final String TAG = BleTriggerController.class.getSimpleName();
    private BleTriggerDao mBleTriggerDao;

    public BleTriggerController(BleTriggerDao bleTriggerDao) {
        Parameter.isNotNull(bleTriggerDao, "Parameter bleTriggerDao must not be null.");
        this.mBleTriggerDao = bleTriggerDao;
    }

    /**
     * Returns true only when the DAO reports at least one inserted row; a count of zero or less
     * returns false. An empty list is passed to the DAO unchanged.
     */
    public boolean registerTriggers(List<AbstractBleTrigger> bleTriggerList) {
        Parameter.isNotNull(bleTriggerList, "List of triggers must not be null");
        boolean beaconAdded = false;
        if (mBleTriggerDao.insertTriggers(bleTriggerList) > 0) {
            Log.d(TAG, "Triggers successfully inserted into database");
            beaconAdded = true;
        } else {
            Log.d(TAG, "Triggers already in the database, aborting operation.");
        }
        return beaconAdded;
    }

    /**
     * Returns the DAO's own success flag without logging anything.
     */
    public boolean updateTriggers(List<AbstractBleTrigger> bleTriggerList) {
        Parameter.isNotNull(bleTriggerList, "List of triggers must not be null");
        return mBleTriggerDao.updateTriggers(bleTriggerList);
    }

    /**
     * Deletes by the trigger's server id, not by the local object. A count of zero only produces a
     * log line; nothing is returned to the caller.
     */
    public void unregisterTrigger(AbstractBleTrigger abstractBleTrigger) {
        Parameter.isNotNull(abstractBleTrigger, "BleTrigger must not be null");
        if (mBleTriggerDao.deleteTrigger(abstractBleTrigger.getServerId()) > 0) {
            Log.d(TAG, "Trigger successfully removed from the database");
        } else {
            Log.d(TAG, "Unregistration of the Trigger failed");
        }
    }

    /**
     * Delegates to the DAO using the trigger's server id.
     */
    public boolean isNewTrigger(AbstractBleTrigger abstractBleTrigger) {
        return mBleTriggerDao.isNewTrigger(abstractBleTrigger.getServerId());
    }
}
