/*
 * Turns batches of fired triggers into two outputs: database records of when each one fired, and a
 * broadcast to the app's own package that carries the triggers together with rate statistics for
 * each trigger. recordTriggerEvents stores one BleTriggerEvent per trigger through the event DAO.
 * raiseEvent builds the broadcast and asks the statistics calculator about each trigger's rate
 * control group. The two calls are independent, so callers decide whether to use them and in what
 * order.
 */
package com.dorromex.trigger.ble.processor;

import android.content.Context;
import android.content.Intent;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleTriggerEvent;
import com.dorromex.trigger.ble.model.dao.interfaces.IBleTriggerEventDao;
import com.dorromex.trigger.ble.stats.BleTriggerRateStatistics;
import com.dorromex.trigger.ble.stats.BleTriggerRateStatisticsCalculator;
import com.dorromex.trigger.ble.utils.ITimeHelper;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This processor will handle trigger events.
 */
public class BleTriggerEventProcessor {

    /**
     * Key for the parcelable list of fired triggers in the broadcast.
     */
    public static final String EXTRA_EVENTS = "trigger_events";
    /**
     * Key for a HashMap from trigger server id to the BleTriggerRateStatistics of that trigger's
     * rate control group.
     */
    public static final String EXTRA_EVENTS_AND_STATISTICS = "trigger_events_statistics";
    /**
     * Action of the broadcast; receivers filter on this string.
     */
    public static final String ACTION_TRIGGER_EVENTS = "com.dorromex.trigger.ble.processor.TRIGGEREVENTS";

    private Context mContext;
    private ITimeHelper mTimeHelper;
    private IBleTriggerEventDao mBleTriggerEventDao;
    private BleTriggerRateStatisticsCalculator mStatisticsCalculator;

    /**
     * Constructor.
     * @param context The android context.
     * @param bleTriggerEventDao The trigger event dao.
     * @param timeHelper The time helper.
     * @param statisticsCalculator The statistics calculator.
     */
    public BleTriggerEventProcessor(
            Context context,
            IBleTriggerEventDao bleTriggerEventDao,
            ITimeHelper timeHelper,
            BleTriggerRateStatisticsCalculator statisticsCalculator) {

        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(bleTriggerEventDao, "Parameter triggerEventDao must not be null.");
        Parameter.isNotNull(timeHelper, "Parameter timeHelper must not be null.");
        Parameter.isNotNull(statisticsCalculator, "Parameter statisticsCalculator must not be null.");

        mContext = context;
        mBleTriggerEventDao = bleTriggerEventDao;
        mTimeHelper = timeHelper;
        mStatisticsCalculator = statisticsCalculator;
    }

    /**
     * This will raise an event.
     * @param triggerEvents The triggerevents.
     */
    public void raiseEvent(ArrayList<AbstractBleTrigger> triggerEvents) {

        Parameter.isNotNull(triggerEvents, "Parameter triggerEvents must not be null");

        // An empty batch sends no broadcast at all.
        if(!triggerEvents.isEmpty()) {

            Intent intent = new Intent();
            intent.setAction(ACTION_TRIGGER_EVENTS);
            intent.putExtra(EXTRA_EVENTS_AND_STATISTICS, getTriggerStatisticsMap(triggerEvents));
            intent.putParcelableArrayListExtra(EXTRA_EVENTS, triggerEvents);
            // Restricting the intent to this package means only components of the same app receive
            // it.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Records trigger events in the database.
     * @param triggerEvents The triggerevents.
     */
    public void recordTriggerEvents(List<AbstractBleTrigger> triggerEvents) {

        Parameter.isNotNull(triggerEvents, "Parameter triggerEvents must not be null");

        // The time is read once, so every event in one batch carries the same UTC timestamp.
        Date timestamp = mTimeHelper.getCurrentTimeUtc();

        for(AbstractBleTrigger trigger : triggerEvents) {
            BleTriggerEvent triggerEvent = new BleTriggerEvent(trigger.getServerId(), timestamp);
            mBleTriggerEventDao.insert(triggerEvent);
        }
    }

    /**
     * The map is keyed by server id, so when two triggers share a server id only the later one's
     * statistics are kept. Triggers that share a rate control id each call the calculator again,
     * e.g. three triggers in one group cause three calls.
     */
    private HashMap getTriggerStatisticsMap(ArrayList<AbstractBleTrigger> triggerEvents) {
        HashMap triggerServerIdStatisticsMap = new HashMap<>();

        for(AbstractBleTrigger trigger : triggerEvents) {
            BleTriggerRateStatistics statistics = mStatisticsCalculator.getStatisticsForRateControlGroup(trigger.getRateControlId());
            triggerServerIdStatisticsMap.put(trigger.getServerId(), statistics);
        }

        return triggerServerIdStatisticsMap;
    }
}
