/*
 * Applies dwell-time rules to triggers with a positive dwell time and a trigger-states value of 1,
 * deciding whether their scan events stay flagged for raising and reporting. Flagged events go
 * through determineDwell, which starts, continues, completes or restarts a dwell using the
 * trigger's first-seen and last-seen seconds. Unflagged events go through
 * determineScheduleExpiredWhileDwelling, which ends a dwell that is in progress. A first-seen
 * value of 0 means no dwell is running. Both paths read the trigger's current state and the
 * event's previous state as RangeStateEventProcessorImpl.updateTrigger stores them, so this
 * processor has to run after that one.
 */
package com.dorromex.trigger.ble.processor.event;

import com.dorromex.trigger.ble.BleAnalyticsWrapper;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.trigger.ble.utils.ITimeHelper;
import com.dorromex.utility.Parameter;

public class DwellEventProcessorImpl implements ScanEventProcessor {

	private BleAnalyticsWrapper mAnalyticsWrapper;
	private ITimeHelper mTimeHelper;

	public DwellEventProcessorImpl(BleAnalyticsWrapper analyticsWrapper, ITimeHelper timeHelper) {
		Parameter.isNotNull(analyticsWrapper, "Parameter analyticsWrapper must not be null.");
		Parameter.isNotNull(analyticsWrapper, "Parameter timeHelper must not be null.");
		this.mAnalyticsWrapper = analyticsWrapper;
		this.mTimeHelper = timeHelper;
	}

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult results) {

		for (BleScanEvent bleScanEvent : results.getMatchingScanEvents()) {
			if (bleScanEvent.shouldRaiseAndReport()) {
				determineDwell(bleScanEvent);
			} else {
				determineScheduleExpiredWhileDwelling(bleScanEvent);
			}
		}

		return results;
	}

	private void determineDwell(BleScanEvent bleScanEvent) {
		AbstractBleTrigger trigger = bleScanEvent.getBleTrigger();
		int currentDateTimeSeconds = mTimeHelper.getCurrentTimeSeconds();
		int permittedDwellTimeForThisOccasion = trigger.getDwellTime();

		// Only dwell triggers are handled here, and the flag on any other trigger's event is left
		// as it was.
		if (isInTriggerWithDwell(trigger, permittedDwellTimeForThisOccasion)) {
			// This value only matters when first-seen is non-zero, and every branch that uses it
			// requires that.
			int actualDwellTime = currentDateTimeSeconds - trigger.getDwellTimeFirstSeen();

			boolean dwellTimeMet = false;
			if (isInRange(trigger)) {

				int eventPreviousDwellState = bleScanEvent.getPreviousState();
				// The branches are tried in order. A dwell starts when none is running and the
				// previous state was 2. It continues while the elapsed time is below the dwell
				// time, and completion is checked once that time is reached. A trigger with no
				// dwell running whose previous state was not 2 falls through every branch and is
				// not reported.
				if (isDwellStarted(trigger, eventPreviousDwellState)) {
					startDwell(trigger, currentDateTimeSeconds);
				} else if (isCurrentlyDwelling(trigger, currentDateTimeSeconds, permittedDwellTimeForThisOccasion)) {
					continueDwell(trigger, currentDateTimeSeconds, actualDwellTime, eventPreviousDwellState);
				} else if (isDwellTimeMet(trigger, currentDateTimeSeconds, permittedDwellTimeForThisOccasion)) {
					dwellTimeMet = isDwellAchieved(trigger, currentDateTimeSeconds,
							permittedDwellTimeForThisOccasion, actualDwellTime, eventPreviousDwellState);
				}
			} else if (isOutOfRangeButDwelling(trigger, currentDateTimeSeconds, permittedDwellTimeForThisOccasion)) {
				// The trigger left range, state 2, before its dwell time ran out, so a time-out
				// event with the elapsed seconds is sent. First-seen is left as it is.
				mAnalyticsWrapper.sendDwellTimeOutEvent(trigger, actualDwellTime);
			}

			// determineDwell is only called for flagged events, so this comes down to
			// dwellTimeMet: a dwell trigger is raised and reported only on the scan that completes
			// its dwell.
			bleScanEvent.setShouldRaiseAndReport(bleScanEvent.shouldRaiseAndReport() && dwellTimeMet);
		}
	}

	private void determineScheduleExpiredWhileDwelling(BleScanEvent bleScanEvent) {
		AbstractBleTrigger trigger = bleScanEvent.getBleTrigger();
		int currentDateTimeSeconds = mTimeHelper.getCurrentTimeSeconds();
		int permittedDwellTimeForThisOccasion = trigger.getDwellTime();

		// An event that is no longer flagged, while its dwell trigger is in range and mid-dwell,
		// gets a time-out event, and its dwell is cleared so a later scan has to start a new one.
		if (isInTriggerWithDwell(trigger, permittedDwellTimeForThisOccasion)
				&& isInRange(trigger)
				&& isCurrentlyDwelling(trigger, currentDateTimeSeconds, permittedDwellTimeForThisOccasion)) {
			int actualDwellTime = currentDateTimeSeconds - trigger.getDwellTimeFirstSeen();

			mAnalyticsWrapper.sendDwellTimeOutEvent(trigger, actualDwellTime);
			trigger.setDwellTimeFirstSeen(0);
		}
	}

	/**
	 * This is the same test RangeStateEventProcessorImpl uses to flag dwell triggers on every
	 * scan. A dwell time of zero or less, or any other trigger-states value, opts out.
	 */
	public boolean isInTriggerWithDwell(AbstractBleTrigger trigger, int permittedDwellTimeForThisOccasion) {
		return permittedDwellTimeForThisOccasion > 0
				&& trigger.getTriggerStates() == 1;
	}

	private boolean isInRange(AbstractBleTrigger trigger) {
		return trigger.getCurrentState() == 1;
	}

	private void continueDwell(AbstractBleTrigger trigger, int currentDateTimeSeconds,
														 int actualDwellTime, int eventPreviousDwellState) {
		trigger.setDwellTimeLastSeen(currentDateTimeSeconds);
		// The dwell-time-in event is sent only when the previous state was 2, that is, when the
		// trigger comes back into range during a dwell. Consecutive in-range scans only move
		// last-seen forward.
		if (eventPreviousDwellState == 2) {
			mAnalyticsWrapper.sendDwellTimeInEvent(trigger, actualDwellTime);
		}
	}

	private boolean isDwellAchieved(AbstractBleTrigger trigger, int currentDateTimeSeconds,
																	int permittedDwellTimeForThisOccasion, int actualDwellTime, int eventPreviousDwellState) {
		boolean dwellTimeMet;
		// Completion also needs the last sighting to be no more than the dwell time ago. Example
		// with dwell time 60 and first-seen 1000, at 1070: with last-seen 1040, 30 <= 60, so the
		// dwell completes, first-seen resets to 0 and a complete event is sent. With last-seen
		// 1000, 70 > 60, so a fresh dwell starts at 1070 instead.
		if (isDwellStillInTime(trigger, currentDateTimeSeconds, permittedDwellTimeForThisOccasion)) {
			dwellTimeMet = true;
			if (eventPreviousDwellState == 2) {
				mAnalyticsWrapper.sendDwellTimeInEvent(trigger, actualDwellTime);
			}
			trigger.setDwellTimeFirstSeen(0);
			mAnalyticsWrapper.sendDwellCompleteEvent(trigger, actualDwellTime);
		} else {
			startDwell(trigger, currentDateTimeSeconds);
			dwellTimeMet = false;
		}
		return dwellTimeMet;
	}

	private void startDwell(AbstractBleTrigger trigger, int currentDateTimeSeconds) {
		trigger.setDwellTimeFirstSeen(currentDateTimeSeconds);
		trigger.setDwellTimeLastSeen(currentDateTimeSeconds);
		mAnalyticsWrapper.sendDwellStartedEvent(trigger);
	}

	private boolean isDwellStarted(AbstractBleTrigger trigger, int eventPreviousDwellState) {
		// Because starting requires the previous state to be 2, a dwell only begins on a change
		// into range.
		return trigger.getDwellTimeFirstSeen() == 0 && eventPreviousDwellState == 2;
	}

	private boolean isCurrentlyDwelling(AbstractBleTrigger trigger, int currentDateTimeSeconds,
																			int permittedDwellTimeForThisOccasion) {
		// The test is strictly below, so at exactly the dwell time isDwellTimeMet applies instead
		// and the two never both hold.
		return trigger.getDwellTimeFirstSeen() > 0
				&& (currentDateTimeSeconds - trigger.getDwellTimeFirstSeen() < permittedDwellTimeForThisOccasion);
	}

	private boolean isDwellTimeMet(AbstractBleTrigger trigger, int currentDateTimeSeconds,
																 int permittedDwellTimeForThisOccasion) {
		return trigger.getDwellTimeFirstSeen() > 0
				&& (currentDateTimeSeconds - trigger.getDwellTimeFirstSeen()) >= permittedDwellTimeForThisOccasion;
	}

	private boolean isDwellStillInTime(AbstractBleTrigger trigger, int currentDateTimeSeconds,
																		 int permittedDwellTimeForThisOccasion) {
		return currentDateTimeSeconds - trigger.getDwellTimeLastSeen() <= permittedDwellTimeForThisOccasion;
	}

	private boolean isOutOfRangeButDwelling(AbstractBleTrigger trigger, int currentDateTimeSeconds,
																					int permittedDwellTimeForThisOccasion) {
		return 2 == trigger.getCurrentState() &&
				isCurrentlyDwelling(trigger, currentDateTimeSeconds, permittedDwellTimeForThisOccasion);
	}

}
