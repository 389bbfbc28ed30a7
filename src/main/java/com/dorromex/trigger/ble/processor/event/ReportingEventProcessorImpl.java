/*
 * For each scan event the result marks for reporting, sends an in-range or out-of-range analytics
 * event along with that event's date range status. The choice depends on the trigger's current
 * state after this scan's updates. The result is returned unchanged.
 */
package com.dorromex.trigger.ble.processor.event;

import com.dorromex.trigger.ble.BleAnalyticsWrapper;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.utility.Parameter;

import java.util.Set;

public class ReportingEventProcessorImpl implements ScanEventProcessor {

	private BleAnalyticsWrapper mAnalyticsWrapper;

	public ReportingEventProcessorImpl(BleAnalyticsWrapper analyticsWrapper) {
		Parameter.isNotNull(analyticsWrapper, "Parameter analyticsWrapper must not be null.");
		this.mAnalyticsWrapper = analyticsWrapper;
	}

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult results) {

		// The events come as a Set, so each distinct event is reported at most once per scan.
		Set<BleScanEvent> eventsToReport = results.getScanEventsToReport();
		for (BleScanEvent triggerEvent : eventsToReport) {
			reportTriggerEvent(triggerEvent.getBleTrigger(), triggerEvent.getDateRangeStatus());
		}

		return results;
	}

	private void reportTriggerEvent(AbstractBleTrigger trigger, BleTriggerDateProcessor.DateRangeStatus dateRangeStatus) {
		// A state other than 1 or 2 sends nothing.
		if (trigger.getCurrentState() == 1) {
			mAnalyticsWrapper.sendInRangeEvent(trigger, dateRangeStatus);
		} else if (trigger.getCurrentState() == 2) {
			mAnalyticsWrapper.sendOutOfRangeEvent(trigger, dateRangeStatus);
		}
	}
}
