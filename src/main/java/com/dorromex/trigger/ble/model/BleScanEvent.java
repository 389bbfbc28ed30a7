package com.dorromex.trigger.ble.model;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor;
import com.dorromex.utility.Parameter;

/**
 * An object holding a BLE trigger and the associate ble scan event.
 */
public class BleScanEvent {
	/**
	 * There is no equals or hashCode override, so sets of scan events compare them by identity.
	 */
	private AbstractBleTrigger mBleTrigger;

	/**
	 * Not null-checked, so this may be null.
	 */
	private BeaconEvent mBeaconEvent;

	/**
	 * False until set. Only events set to true are returned by BleScanEventResult's raise and
	 * report lists.
	 */
	private boolean mShouldRaiseAndReport;

	/**
	 * Null until setDateRangeStatus is called.
	 */
	private BleTriggerDateProcessor.DateRangeStatus mDateRangeStatus;

	/**
	 * 0 until setPreviousState is called.
	 */
	private int mPreviousState;

	/**
	 * @param bleTrigger - the ble trigger interested in this ble scan event. Must not be null.
	 * @param beaconEvent - the beacon scan event that matches an existing {@link AbstractBleTrigger}.
	 */
	public BleScanEvent(AbstractBleTrigger bleTrigger, BeaconEvent beaconEvent) {
		Parameter.isNotNull(bleTrigger, "Parameter bleTrigger must not be null.");
		mBleTrigger = bleTrigger;
		mBeaconEvent = beaconEvent;
	}

	/**
	 * @return the associated ble beacon event associated with this ble scan event.
	 */
	public BeaconEvent getBeaconEvent() {
		return mBeaconEvent;
	}

	/**
	 * Returns the ble trigger interested in this ble scan event.
	 *
	 * @return the trigger.
	 */
	public AbstractBleTrigger getBleTrigger() {
		return mBleTrigger;
	}

	/**
	 * @return True if the associated trigger should be raised otherwise false.
	 */
	public boolean shouldRaiseAndReport() {
		return mShouldRaiseAndReport;
	}


	public void setShouldRaiseAndReport(boolean shouldRaiseAndReport) {
		mShouldRaiseAndReport = shouldRaiseAndReport;
	}

	public BleTriggerDateProcessor.DateRangeStatus getDateRangeStatus() {
		return mDateRangeStatus;
	}

	public void setDateRangeStatus(BleTriggerDateProcessor.DateRangeStatus dateRangeStatus) {
		mDateRangeStatus = dateRangeStatus;
	}

	public void setPreviousState(int mPreviousState) {
		// The parameter shadows the field name, so this. is needed here.
		this.mPreviousState = mPreviousState;
	}

	public int getPreviousState() {
		return mPreviousState;
	}
}
