package com.dorromex.trigger.ble.processor.event.interfaces;

import com.dorromex.trigger.ble.model.BleScanEventResult;

/**
 * This interface represents an action class that will operate on each ScanEvent.
 * <p/>
 * Implementations classes may do some sort of state information or modify the internal data structure.
 */
public interface ScanEventProcessor {
    /**
     * Returns the result to pass on. Implementations may change the given instance and return it.
     */
    BleScanEventResult handleEvent(BleScanEventResult bleScanEventResult);
}
