/*
 * Builds rate statistics for one rate-control group from stored trigger events. It runs three DAO
 * queries for events since now (UTC) minus one hour, one day or one week, and uses each list's
 * size as the count. The newest event time comes from a scan of the week list. Each query reads
 * the clock again, so the three windows end at slightly different instants.
 */
package com.dorromex.trigger.ble.stats;

import com.dorromex.trigger.ble.model.BleTriggerEvent;
import com.dorromex.trigger.ble.model.dao.interfaces.IBleTriggerEventDao;
import com.dorromex.trigger.ble.utils.ITimeHelper;
import com.dorromex.utility.Parameter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BleTriggerRateStatisticsCalculator {

    /**
     * Window lengths in seconds: 3600 = 60 × 60, 86400 = 24 × 3600, 604800 = 7 × 86400.
     */
    private final int SECONDS_IN_AN_HOUR = 3600;
    private final int SECONDS_IN_A_DAY = 86400;
    private final int SECONDS_IN_A_WEEK = 604800;

    private IBleTriggerEventDao mTriggerEventDao;
    private ITimeHelper mTimeHelper;

    public BleTriggerRateStatisticsCalculator(IBleTriggerEventDao triggerEventDao, ITimeHelper timeHelper) {
        Parameter.isNotNull(triggerEventDao, "Parameter triggerEventDao must not be null.");
        Parameter.isNotNull(timeHelper, "Parameter timeHelper must not be null.");
        mTriggerEventDao = triggerEventDao;
        mTimeHelper = timeHelper;
    }

    public BleTriggerRateStatistics getStatisticsForRateControlGroup(String rateControlGroup) {
        BleTriggerRateStatistics stats = null;
        // A null or empty group name skips all queries and returns null rather than zero counts.
        if (rateControlGroup != null && !rateControlGroup.isEmpty()) {
            List<BleTriggerEvent> eventsLastHour = getTriggerEventsForRateControlGroupSinceOffset(rateControlGroup, SECONDS_IN_AN_HOUR);
            List<BleTriggerEvent> eventsLastDay = getTriggerEventsForRateControlGroupSinceOffset(rateControlGroup, SECONDS_IN_A_DAY);
            List<BleTriggerEvent> eventsLastWeek = getTriggerEventsForRateControlGroupSinceOffset(rateControlGroup, SECONDS_IN_A_WEEK);
            // The week window contains the hour and day windows, so its newest event is the newest
            // across all three.
            Date lastTimestamp = getLastEventTimestamp(eventsLastWeek);

            stats = new BleTriggerRateStatistics(lastTimestamp, eventsLastHour.size(), eventsLastDay.size(), eventsLastWeek.size());
        }

        return stats;
    }

    private List<BleTriggerEvent> getTriggerEventsForRateControlGroupSinceOffset(String rateControlGroup, int seconds){
        Calendar oneHourAgo = mTimeHelper.getCalendarUtc();
        // Moves the cutoff back by the window: with now at 12:00 UTC and 3600 seconds, the query
        // gets events since 11:00.
        oneHourAgo.add(Calendar.SECOND, -seconds);

        return mTriggerEventDao.selectTriggerEventsWithRateControlSinceTimestamp(rateControlGroup, oneHourAgo.getTime());
    }

    private Date getLastEventTimestamp(List<BleTriggerEvent> events) {
        Date lastEventTimestamp = null;

        // The result is null when the list is null or holds no events.
        if (events != null && events.size() > 0) {
            for (BleTriggerEvent event : events) {
                Date timestamp = event.getEventTimestamp();
                // A null first timestamp is kept only until a later non-null one replaces it;
                // timestamps 10:30, 10:00, 11:15 give 11:15.
                if (lastEventTimestamp == null || (timestamp != null && timestamp.after(lastEventTimestamp))) {
                    lastEventTimestamp = timestamp;
                }
            }
        }
        return lastEventTimestamp;
    }
}
