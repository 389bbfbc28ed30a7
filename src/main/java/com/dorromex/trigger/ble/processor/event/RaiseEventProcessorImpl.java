/*
 * Passes the triggers the scan result marks for raising to the trigger event processor, recording
 * them first and then raising them. The result is returned unchanged.
 */
package com.dorromex.trigger.ble.processor.event;

import android.util.Log;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.BleTriggerEventProcessor;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

public class RaiseEventProcessorImpl implements ScanEventProcessor  {

	private static final String TAG = RaiseEventProcessorImpl.class.getSimpleName();
	private BleTriggerEventProcessor mTriggerEventProcessor;

	public RaiseEventProcessorImpl(BleTriggerEventProcessor triggerEventProcessor) {
		Parameter.isNotNull(triggerEventProcessor, "Parameter triggerEventProcessor must not be null.");
		this.mTriggerEventProcessor = triggerEventProcessor;
	}

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult results) {

		List<AbstractBleTrigger> triggersToRaise = results.getTriggersToRaise();

		// The count is logged even when it is zero, and both calls below still run with the empty
		// list.
		Log.d(TAG, String.format("Raising (%d)", triggersToRaise.size()));

		mTriggerEventProcessor.recordTriggerEvents(triggersToRaise);
		// raiseEvent gets its own ArrayList copy, so changes it makes to that list do not reach
		// the list given to recordTriggerEvents.
		mTriggerEventProcessor.raiseEvent(new ArrayList<>(triggersToRaise));

		return results;
	}
}
