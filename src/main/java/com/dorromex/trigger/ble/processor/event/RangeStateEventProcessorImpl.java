/*
 * Updates each trigger's proximity and range state from the latest scan and decides which scan
 * events are flagged for raising and reporting. Lost triggers get an event with no beacon, so
 * their proximity becomes UNKNOWN and they are evaluated like the rest. The previous state is
 * copied onto each event before the trigger changes, so later processors can compare old and new
 * states.
 */
package com.dorromex.trigger.ble.processor.event;

import android.util.Log;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.Proximity;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;

import java.util.List;

public class RangeStateEventProcessorImpl implements ScanEventProcessor {

	private static final String TAG = RangeStateEventProcessorImpl.class.getSimpleName();

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult results) {

		List<BleScanEvent> rangeBasedEvents = results.getMatchingScanEvents();
		List<AbstractBleTrigger> lostTriggers = results.getLostTriggers();

		Log.d(TAG, String.format("In (%d), Out (%d)", rangeBasedEvents.size(), lostTriggers.size()));

		for (AbstractBleTrigger trigger : lostTriggers) {
			rangeBasedEvents.add(new BleScanEvent(trigger, null));
		}

		for (BleScanEvent rangeBasedEvent : rangeBasedEvents) {
			updateTrigger(rangeBasedEvent);
		}

		return results;
	}

	private void updateTrigger(BleScanEvent bleScanEvent) {
		AbstractBleTrigger trigger = bleScanEvent.getBleTrigger();

		trigger.setCurrentProximity(getTriggerProximity(bleScanEvent.getBeaconEvent()));

		int previousState = trigger.getCurrentState();
		bleScanEvent.setPreviousState(previousState);

		int newState;
		// The state is 1 when the current proximity's ordinal is at most the trigger proximity's
		// ordinal, otherwise 2.
		if (trigger.getCurrentProximity().ordinal() <= trigger.getTriggerProximity().ordinal()) {
			newState = 1;
		} else {
			newState = 2;
		}
		trigger.setState(newState);

		// The flag is only ever set to true here, never cleared.
		if (trigger.getDwellTime() > 0 && trigger.getTriggerStates() == 1) {
			// Always accept dwell time triggers
			bleScanEvent.setShouldRaiseAndReport(true);
		} else if (isNewState(newState, previousState) && shouldTriggerOnState(trigger.getTriggerStates(), newState)) {
			// Else they must match the trigger states
			bleScanEvent.setShouldRaiseAndReport(true);
		}
	}

	private Proximity getTriggerProximity (BeaconEvent recordedBeacon) {
		// A null beacon, as on the events built for lost triggers, or a profile other than iBeacon
		// or Eddystone gives UNKNOWN.
		Proximity proximity = Proximity.UNKNOWN;
		if (recordedBeacon != null) {
			if (BeaconProfile.IBEACON == recordedBeacon.getBeaconProfile()) {
				proximity = recordedBeacon.getAppleBeaconDevice().getProximity();
			} else if (BeaconProfile.EDDYSTONE == recordedBeacon.getBeaconProfile()) {
				proximity = recordedBeacon.getEddystoneBeaconDevice().getProximity();
			}
		}

		return proximity;
	}

	private boolean isNewState(int newState, int previousState) {
		return previousState != newState;
	}

	private boolean shouldTriggerOnState(int triggerStates, int currentState) {
		// Trigger states act as a bit mask over the state values. A mask of 3 accepts both states,
		// since 3 & 2 == 2, while a mask of 1 rejects state 2, since 1 & 2 == 0.
		return (triggerStates & currentState) == currentState;
	}


}
