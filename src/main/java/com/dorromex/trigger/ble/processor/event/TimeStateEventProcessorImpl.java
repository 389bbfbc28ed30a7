/*
 * Narrows each matching scan event's raise-and-report flag by whether its trigger's schedule
 * covers the current UTC time. handleEvent walks the result's matching events. For each one it
 * asks the date processor for a DateRangeStatus, using a fresh UTC calendar from the time helper,
 * then ANDs the flag with that outcome and stores the status on the event. Because the flag is
 * only ANDed, this step can clear a flag set earlier but never set one.
 */
package com.dorromex.trigger.ble.processor.event;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEvent;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor.DateRangeStatus;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.trigger.ble.utils.TimeHelperImpl;
import com.dorromex.utility.Parameter;

/**
 * This class implements the ScanEventProcessor interface and is responsible for processing ScanEvent's and setting
 * the shouldRaiseAndReport flag and the date range status in each BleScanEvent.
 * <p/>
 * This is based off the start and end schedule time of the trigger.
 */
public class TimeStateEventProcessorImpl implements ScanEventProcessor{
    private TimeHelperImpl mTimeHelper;
    private BleTriggerDateProcessor mDateProcessor;

    public TimeStateEventProcessorImpl(BleTriggerDateProcessor dateProcessor, TimeHelperImpl timeHelper) {
        Parameter.isNotNull(dateProcessor, "Parameter dateProcessor must not be null.");
        Parameter.isNotNull(timeHelper, "Parameter timeHelper must not be null.");
        mDateProcessor = dateProcessor;
        mTimeHelper = timeHelper;
    }

    @Override
    public BleScanEventResult handleEvent(BleScanEventResult bleScanEventResult) {
        // Events are changed in place, so the same result object returned below carries the
        // updates.
        for (BleScanEvent bleScanEvent : bleScanEventResult.getMatchingScanEvents()) {
            updateTrigger(bleScanEvent);
        }

        return bleScanEventResult;
    }

    private void updateTrigger(BleScanEvent bleScanEvent) {
        DateRangeStatus status = getTriggerDateStatus(bleScanEvent.getBleTrigger());
        boolean shouldNotRaiseTrigger = !shouldRaiseTriggerGivenStartAndEndDates(status);
        // Worked case: a true flag stays true with INSIDE_DATE_RANGE or NOT_DETERMINED and becomes
        // false with any other status; a flag already false stays false.
        bleScanEvent.setShouldRaiseAndReport(bleScanEvent.shouldRaiseAndReport() && !shouldNotRaiseTrigger);
        bleScanEvent.setDateRangeStatus(status);
    }

    private boolean shouldRaiseTriggerGivenStartAndEndDates(DateRangeStatus status) {
        // NOT_DETERMINED counts as raisable, so a trigger whose dates can't be judged is not
        // blocked here.
        return (status == DateRangeStatus.INSIDE_DATE_RANGE || status == DateRangeStatus.NOT_DETERMINED);
    }

    private DateRangeStatus getTriggerDateStatus(AbstractBleTrigger trigger) {
        return mDateProcessor.isTriggerInsideDateRange(trigger, mTimeHelper.getCalendarUtc());
    }
}
