package com.dorromex.trigger.ble.model;

import java.util.Date;

/**
 * The dates between which a trigger is live, as read from the "schedule" entry of its payload.
 * Either date may be null when the payload leaves it out.
 */
public class TriggerSchedule {

    private final Date mStartDate;
    private final Date mEndDate;

    public TriggerSchedule(Date startDate, Date endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }
}
