/*
 * Callback that receives the list of BLE triggers an event concerns.
 */
package com.dorromex.trigger.ble;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;

import java.util.List;

public interface BleTriggerEventNotifier {
    void onTriggerEvent(List<AbstractBleTrigger> abstractBleTriggers);
}
