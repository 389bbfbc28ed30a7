/*
 * Runs one scan's beacons through the chain of scan event processors on a background thread.
 * setBeacons queues a beacon list, and each run takes one list from the queue. It builds a
 * BleScanEventResult from the triggers the DAO matches to those beacons, plus the in-range
 * triggers that matched none. It then passes that result through every processor in list order,
 * each one receiving what the previous one returned.
 */
package com.dorromex.trigger.ble.processor.event;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.trigger.ble.utils.BeaconHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * This class is passed to the spawned thread by the ScanEventManagerImpl.
 */
public class ScanEventRunnable implements Runnable {
	private BleTriggerDao mBleTriggerDao;
	private List<ScanEventProcessor> mEventProcessors;
	/**
	 * The queue is concurrent because setBeacons runs on the caller's thread while run polls on
	 * worker threads. The manager adds one list before starting each thread, so each run has one
	 * to take.
	 */
	private final Queue<List<BeaconEvent>> mBeacons = new ConcurrentLinkedQueue<>();


	public ScanEventRunnable(List<ScanEventProcessor> eventProcessors, BleTriggerDao bleTriggerDao) {

		this.mEventProcessors = eventProcessors;
		this.mBleTriggerDao = bleTriggerDao;
	}

	/**
	 * This only enqueues the list; processing starts when a thread runs this runnable.
	 */
	void setBeacons(List<BeaconEvent> beaconEvents) {
		this.mBeacons.add(beaconEvents);
	}

	/**
	 * Each thread takes the oldest scan not yet processed, one thread at a time.
	 */
	@Override
	public synchronized void run() {
		BleScanEventResult results = getScanEventResult(mBeacons.poll());

		// The list order is the processing order, and processors read state that earlier ones set,
		// such as the previous state and the raise flag.
		for (ScanEventProcessor eventProcessor : mEventProcessors) {
			results = eventProcessor.handleEvent(results);
		}
	}

	private BleScanEventResult getScanEventResult(List<BeaconEvent> scanEvents) {
		// Candidates are fetched per profile, and the exact beacon-to-trigger match is redone for
		// each beacon in getBleScanEventList.
		List<AbstractBleTrigger> appleTriggersMatchingBeacons = mBleTriggerDao.selectMatchingAppleTriggers(scanEvents);
		List<AbstractBleTrigger> eddystoneTriggersMatchingBeacons = mBleTriggerDao.selectMatchingEddystoneTriggers(scanEvents);
		List<AbstractBleTrigger> inRangeTriggers = mBleTriggerDao.selectInRangeTriggers();

		List<BleScanEvent> scanEventObjects = getBleScanEventList(scanEvents,
				appleTriggersMatchingBeacons, eddystoneTriggersMatchingBeacons);
		BleScanEventResult result = new BleScanEventResult(scanEventObjects, scanEvents);

		// Lost triggers are the in-range triggers that no beacon in this scan matched, found
		// through removeAll with the triggers' equals. Example: in range {T1,T2} and matched
		// {T2,T3} leave {T1}.
		inRangeTriggers.removeAll(appleTriggersMatchingBeacons);
		inRangeTriggers.removeAll(eddystoneTriggersMatchingBeacons);

		result.setLostTriggers(inRangeTriggers);

		return result;
	}

	private List<BleScanEvent> getBleScanEventList(List<BeaconEvent> scanEvents, List<AbstractBleTrigger> appleTriggersMatchingBeacons, List<AbstractBleTrigger> eddystoneTriggersMatchingBeacons) {
		List<BleScanEvent> results = new ArrayList<>();

		// A beacon yields one event per trigger it matches, and a trigger matched by two beacons
		// appears in two events. Profiles other than iBeacon and Eddystone yield none.
		for (BeaconEvent beaconEvent : scanEvents) {
			if (BeaconProfile.IBEACON == beaconEvent.getBeaconProfile()) {
				results.addAll(getMatchingAppleTriggers(appleTriggersMatchingBeacons, beaconEvent));
			} else if (BeaconProfile.EDDYSTONE == beaconEvent.getBeaconProfile()) {
				results.addAll(getMatchingEddystoneTriggers(eddystoneTriggersMatchingBeacons, beaconEvent));
			}
		}

		return results;
	}

	private ArrayList<BleScanEvent> getMatchingEddystoneTriggers(List<AbstractBleTrigger> eddystoneTriggers, BeaconEvent
			beaconEvent) {
		ArrayList<BleScanEvent> matchingEvents = new ArrayList<>();
		EddystoneBeaconDevice beacon = beaconEvent.getEddystoneBeaconDevice();
		for (AbstractBleTrigger eddystoneTrigger : eddystoneTriggers) {
			// Triggers from the Eddystone list are only compared with Eddystone beacons, and
			// BeaconHelper decides whether they match.
			if (BeaconHelper.isSameEddystoneBeacon(eddystoneTrigger, beacon)) {
				matchingEvents.add(new BleScanEvent(eddystoneTrigger, beaconEvent));
			}
		}

		return matchingEvents;
	}

	private ArrayList<BleScanEvent> getMatchingAppleTriggers(List<AbstractBleTrigger> appleTriggers, BeaconEvent
			beaconEvent) {
		ArrayList<BleScanEvent> matchingEvents = new ArrayList<>();
		AppleBeaconDevice beacon = beaconEvent.getAppleBeaconDevice();
		for (AbstractBleTrigger appleTrigger : appleTriggers) {
			if (BeaconHelper.isSameAppleBeacon(appleTrigger, beacon)) {
				matchingEvents.add(new BleScanEvent(appleTrigger, beaconEvent));
			}
		}

		return matchingEvents;
	}
}
