package com.dorromex.trigger.ble.model;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the outcome of processing a BLE scan event, a list of triggers which match the event, and all the scanned beacons.
 */
public class BleScanEventResult {

	private List<BleScanEvent> mMatchingScanEvents;

	private List<BeaconEvent> mAllBeaconEvents;

	/**
	 * Starts as an empty list and is never null. The setter refuses null.
	 */
	private List<AbstractBleTrigger> mLostTriggers;

	public BleScanEventResult(List<BleScanEvent> matchingScanEvents, List<BeaconEvent> allBeaconEvents) {
		Parameter.isNotNull(matchingScanEvents, "Parameter scanEvents must not be null.");
		Parameter.isNotNull(allBeaconEvents, "Parameter allBeaconEvents must not be null.");
		// The lists are kept by reference and returned as is, so changes made by the caller or by
		// the reader show up on both sides.
		mMatchingScanEvents = matchingScanEvents;
		mAllBeaconEvents = allBeaconEvents;
		mLostTriggers = new ArrayList<AbstractBleTrigger>();
	}

	/**
	 * @return the list of BLE scan events which matched a ble trigger.
	 */
	public List<BleScanEvent> getMatchingScanEvents() {
		return mMatchingScanEvents;
	}

	/**
	 * @return all the BLE scan events which where processed.
	 */
	public List<BeaconEvent> getAllBeaconEvents() {
		return mAllBeaconEvents;
	}

	/**
	 * @return previously seen triggers which have not been seen recently and should be considered as lost.
	 */
	public List<AbstractBleTrigger> getLostTriggers() {
		return mLostTriggers;
	}

	public void setLostTriggers(List<AbstractBleTrigger> lostTriggers) {
		Parameter.isNotNull(lostTriggers, "Parameter lostTriggers must not be null.");
		mLostTriggers = lostTriggers;
	}

	/**
	 * @return a list of all the triggers which matched a ble scan event.
	 */
	public List<AbstractBleTrigger> getAllTriggers() {
		// One entry per matching event in list order. A trigger matched by several events appears
		// several times.
		List<AbstractBleTrigger> triggers = new ArrayList<AbstractBleTrigger>();
		for (BleScanEvent event : mMatchingScanEvents) {
			triggers.add(event.getBleTrigger());
		}
		return triggers;
	}

	/**
	 * @return a list of all the matching triggers should be raised.
	 */
	public List<AbstractBleTrigger> getTriggersToRaise() {
		// Keeps duplicates and order in the same way as getAllTriggers, limited to events flagged
		// for raising.
		List<AbstractBleTrigger> triggers = new ArrayList<AbstractBleTrigger>();
		for (BleScanEvent event : mMatchingScanEvents) {
			if (event.shouldRaiseAndReport()) {
				triggers.add(event.getBleTrigger());
			}
		}
		return triggers;
	}

	/**
	 * @return all the matching scan events which should be reported.
	 */
	public Set<BleScanEvent> getScanEventsToReport() {
		// BleScanEvent keeps identity equality, so this set removes only the same instance listed
		// twice. Iteration order is not defined.
		Set<BleScanEvent> scanEvents = new HashSet<BleScanEvent>();
		for (BleScanEvent event : mMatchingScanEvents) {
			if (event.shouldRaiseAndReport()) {
				scanEvents.add(event);
			}
		}
		return scanEvents;
	}
}
