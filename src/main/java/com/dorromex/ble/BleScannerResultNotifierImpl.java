package com.dorromex.ble;

import com.dorromex.ble.interfaces.BleScannerResultNotifier;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The BleScannerResultNotifierImpl class is a wrapper for a {@link ScanEventManager}.
 * It filters the scan results and passes them on to the ScanEventManager.
 */
class BleScannerResultNotifierImpl implements BleScannerResultNotifier {

    private ScanEventManager mScanEventManager;

    /**
     * The public constructor
     * @param scanEventManager {@link ScanEventManager}
     */
    public BleScannerResultNotifierImpl(ScanEventManager scanEventManager) {
        mScanEventManager = scanEventManager;
    }

    @Override
    public void notifyListeners(List<BeaconEvent> beaconEvents) {
        informListeners(getFilteredResult(beaconEvents));
    }

    /**
     * Keeps iBeacon events and Eddystone events that carry UID data, in input order. Every other
     * profile is dropped. An empty result is still passed on.
     */
    private ArrayList<BeaconEvent> getFilteredResult(List<BeaconEvent> beaconDevices) {
        ArrayList<BeaconEvent> beaconEvents = new ArrayList<>();
        for (BeaconEvent beaconEvent : beaconDevices) {
            BeaconProfile beaconProfile = beaconEvent.getBeaconProfile();
            if (BeaconProfile.EDDYSTONE == beaconProfile) {
                // Eddystone events are only kept when they carry UID data
                if (beaconEvent.getEddystoneBeaconDevice().hasUidData()) {
                    beaconEvents.add(beaconEvent);
                }
            } else if (BeaconProfile.IBEACON == beaconProfile) {
                beaconEvents.add(beaconEvent);
            }
        }
        return beaconEvents;
    }

    /**
     * Always forwards, even when filtering removed every event.
     */
    private void informListeners(List<BeaconEvent> beaconEvents) {
        mScanEventManager.handleScanEvent(beaconEvents);
    }

}
