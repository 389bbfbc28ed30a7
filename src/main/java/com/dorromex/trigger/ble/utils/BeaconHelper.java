package com.dorromex.trigger.ble.utils;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;

/**
 * Static matchers between a trigger's stored beacon identity and a scanned device. UUID, instance
 * and namespace compare ignoring case, so hex text in either case matches. A null UUID, instance
 * or namespace on the trigger throws NullPointerException.
 */
public class BeaconHelper {

    /**
     * Returns true if a trigger belongs to the specified Apple Beacon device
     *
     * @param trigger beacon to compare against
     * @param device  beacon to compare with
     * @return true if the device belongs to the trigger metadata
     */
    public static boolean isSameAppleBeacon(AbstractBleTrigger trigger, AppleBeaconDevice device) {

        // Compare major, minor and uuid ONLY
        return trigger.getMajor() == device.getMajor() &&
                trigger.getMinor() == device.getMinor() &&
                trigger.getUuid().toString().equalsIgnoreCase(device.getUuid());

    }

    /**
     * Returns true if a trigger belongs to the specified Eddystone device
     *
     * @param trigger trigger to compare against
     * @param device  beacon to compare with
     * @return true if the device belongs to the trigger metadata
     */
    public static boolean isSameEddystoneBeacon(AbstractBleTrigger trigger, EddystoneBeaconDevice device) {

        // Compare instance and namespace ONLY
        return trigger.getInstanceId().equalsIgnoreCase(device.getInstance()) &&
                trigger.getNamespace().equalsIgnoreCase(device.getNamespace());

    }
}
