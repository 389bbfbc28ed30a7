package com.dorromex.trigger.ble.processor;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.utility.Parameter;

import java.util.Calendar;
import java.util.Date;

/**
 * This processor will determine if a given trigger is valid
 * based on the date from which it is valid until the time it
 * is valid for.
 */
public class BleTriggerDateProcessor {

    /**
     * The outcome of a date range check.
     */
    public enum DateRangeStatus {

        /** The trigger is outside the date range. */
        OUTSIDE_DATE_RANGE,

        /** The trigger is inside the date range. */
        INSIDE_DATE_RANGE,

        /**  The date range has not been determined. */
        NOT_DETERMINED
    }

    /**
     * Determines if the trigger is currently within its date range.
     *
     * @param trigger the trigger to check date range validity for.
     * @param current the current date.
     * @return if the trigger date is within its date range.
     */
    public DateRangeStatus isTriggerInsideDateRange(AbstractBleTrigger trigger, Calendar current) {

        Parameter.isNotNull(trigger, "Parameter trigger must not be null.");
        // Only current.getTime() is read, so the calendar's time zone has no effect and instants
        // are compared.
        Parameter.isNotNull(current, "Parameter calendar must not be null.");

        // This stays NOT_DETERMINED when both dates are null, because no branch below applies.
        DateRangeStatus isInDateRange = DateRangeStatus.NOT_DETERMINED;

        Date startDate = trigger.getStartDate();
        Date endDate = trigger.getEndDate();

        // When both start and end dates are non null, the trigger is a staged timeboxed campaign.
        if (startDate != null && endDate != null) {
            isInDateRange = getStatusForStagedTimeboxedCampaign(startDate, endDate, current);
        }
        // When only the start date is non null, the trigger is a staged ongoing campaign.
        else if (startDate != null && endDate == null) {
            isInDateRange = getStatusForStagedOngoingCampaign(startDate, current);
        }
        // When only the end date is non null, the trigger is an immediate timeboxed campaign.
        else if (startDate == null && endDate != null) {
            isInDateRange = getStatusForImmediateTimeboxedCampaign(endDate, current);
        }

        return isInDateRange;
    }

    private DateRangeStatus getStatusForStagedTimeboxedCampaign(Date startDate, Date endDate, Calendar current) {
        DateRangeStatus isInDateRange = DateRangeStatus.OUTSIDE_DATE_RANGE;

        // Both bounds are inclusive. With start 10:00, end 12:00 and current 12:00, the result is
        // INSIDE_DATE_RANGE.
        if(isDateInThePast(startDate, current) && isDateInTheFuture(endDate, current)) {
            isInDateRange = DateRangeStatus.INSIDE_DATE_RANGE;
        }

        return isInDateRange;
    }

    private DateRangeStatus getStatusForStagedOngoingCampaign(Date startDate, Calendar current) {
        DateRangeStatus isInDateRange = DateRangeStatus.OUTSIDE_DATE_RANGE;

        if(isDateInThePast(startDate, current)) {
            isInDateRange = DateRangeStatus.INSIDE_DATE_RANGE;
        }

        return isInDateRange;
    }

    private DateRangeStatus getStatusForImmediateTimeboxedCampaign(Date endDate, Calendar current) {
        DateRangeStatus isInDateRange = DateRangeStatus.OUTSIDE_DATE_RANGE;

        if(isDateInTheFuture(endDate, current)) {
            isInDateRange = DateRangeStatus.INSIDE_DATE_RANGE;
        }

        return isInDateRange;
    }

    private boolean isDateInThePast(Date startDate, Calendar current) {
        // A date equal to current counts as past, which makes the start date inclusive.
        return startDate.compareTo(current.getTime()) <= 0;
    }

    private boolean isDateInTheFuture(Date endDate, Calendar current) {
        // A date equal to current counts as future, which makes the end date inclusive.
        return endDate.compareTo(current.getTime()) >= 0;
    }
}
