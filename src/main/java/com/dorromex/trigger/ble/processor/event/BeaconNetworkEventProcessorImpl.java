/*
 * Tracks which beacons from known beacon networks appear in each scan and reports arrivals and
 * departures. handleEvent first purges old stored proximity events. processScannedBeacons then
 * turns the scan's iBeacon and Eddystone beacons whose identifier matches a stored network into
 * proximity events and compares them with the events kept from earlier scans. For each difference
 * it sends an entered or left analytics event and inserts or deletes the stored event to match.
 * The result object passes through unchanged.
 */
package com.dorromex.trigger.ble.processor.event;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.trigger.ble.BleAnalyticsWrapper;
import com.dorromex.trigger.ble.model.BeaconNetwork;
import com.dorromex.trigger.ble.model.BeaconProximityEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.model.dao.interfaces.BeaconNetworkDao;
import com.dorromex.trigger.ble.model.dao.interfaces.IBeaconProximityEventDao;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

public class BeaconNetworkEventProcessorImpl implements ScanEventProcessor {

	private IBeaconProximityEventDao mBeaconProximityEventDao;
	private BleAnalyticsWrapper mAnalyticsWrapper;
	private BeaconNetworkDao mBeaconNetworkDao;

	public BeaconNetworkEventProcessorImpl(IBeaconProximityEventDao beaconProximityEventDao,
																				 BleAnalyticsWrapper analyticsWrapper, BeaconNetworkDao beaconNetworkDao) {
		Parameter.isNotNull(beaconProximityEventDao, "Parameter beaconProximityEventDao must not be null.");
		Parameter.isNotNull(analyticsWrapper, "Parameter analyticsWrapper must not be null.");
		Parameter.isNotNull(beaconNetworkDao, "Parameter beaconNetworkDao must not be null.");
		this.mBeaconProximityEventDao = beaconProximityEventDao;
		this.mAnalyticsWrapper = analyticsWrapper;
		this.mBeaconNetworkDao = beaconNetworkDao;
	}

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult results) {

		// The purge runs before the stored events are read, so anything deleteOldEvents removes
		// from the store is left out of the comparison and produces no left event.
		deleteOldEvents();
		processScannedBeacons(results);
		return results;
	}


	public void processScannedBeacons(BleScanEventResult results) {
		List<BeaconProximityEvent> scanEventsAsBeaconProximityEvents = convertBeaconsToProximityEvents(results
				.getAllBeaconEvents());
		List<BeaconProximityEvent> previousScanEventsAsBeaconProximityEvents = mBeaconProximityEventDao
				.getBeaconProximityEvents();

		// Both differences use removeAll, so they rely on the events' equals. Entered holds events
		// in this scan that are not stored, and left holds stored events missing from this scan.
		// Example: stored {A,B} and scanned {B,C} give entered {C} and left {A}, and B is
		// untouched.
		List<BeaconProximityEvent> enteredEvents = new ArrayList<>(scanEventsAsBeaconProximityEvents);
		enteredEvents.removeAll(previousScanEventsAsBeaconProximityEvents);
		List<BeaconProximityEvent> leftEvents = new ArrayList<>(previousScanEventsAsBeaconProximityEvents);
		leftEvents.removeAll(scanEventsAsBeaconProximityEvents);

		for (BeaconProximityEvent beaconProximityEvent : enteredEvents) {
			mAnalyticsWrapper.sendNetworkBeaconEnteredEvent(beaconProximityEvent);
			mBeaconProximityEventDao.insert(beaconProximityEvent);
		}

		for (BeaconProximityEvent proximityEvent : leftEvents) {
			mAnalyticsWrapper.sendNetworkBeaconLeftEvent(proximityEvent);
			mBeaconProximityEventDao.delete(proximityEvent);
		}
	}

	private void deleteOldEvents() {
		mBeaconProximityEventDao.deleteOldEvents();
	}

	private List<BeaconProximityEvent> convertBeaconsToProximityEvents(List<BeaconEvent> allBeaconEvents) {
		List<BeaconNetwork> networks = mBeaconNetworkDao.selectAll();

		// Every event built in this pass shares one timestamp in whole seconds.
		int currentTimeSeconds = (int) (System.currentTimeMillis() / 1000);
		List<BeaconProximityEvent> matchingEvents = new ArrayList<>();
		for (BeaconEvent beaconEvent : allBeaconEvents) {
			// A beacon yields at most one event even when several networks match it, because
			// isBeaconInNetwork returns on the first match.
			if (isBeaconInNetwork(networks, beaconEvent)) {
				matchingEvents.add(new BeaconProximityEvent(beaconEvent, currentTimeSeconds));
			}
		}
		return matchingEvents;
	}

	private boolean isBeaconInNetwork(List<BeaconNetwork> networks, BeaconEvent beaconEvent) {
		// iBeacons are matched by UUID and Eddystone beacons by namespace, ignoring case. Any
		// other profile leaves the identifier null and never matches, and a network whose
		// identifier is null never matches either.
		String beaconIdentifier = null;
		if (BeaconProfile.IBEACON == beaconEvent.getBeaconProfile()) {
			beaconIdentifier = beaconEvent.getAppleBeaconDevice().getUuid();
		} else if (BeaconProfile.EDDYSTONE == beaconEvent.getBeaconProfile()) {
			beaconIdentifier = beaconEvent.getEddystoneBeaconDevice().getNamespace();
		}

		if (beaconIdentifier != null) {
			for (BeaconNetwork network : networks) {
				if (beaconIdentifier.equalsIgnoreCase(network.getNetworkIdentifier())) {
					return true;
				}
			}
		}
		return false;
	}

}
