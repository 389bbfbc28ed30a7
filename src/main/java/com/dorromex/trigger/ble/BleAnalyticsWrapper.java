/*
 * Builds LOCATION-type analytics events for BLE beacon activity and hands each one to the
 * AnalyticsTracker using the stored context. Every public method follows the same path: get a
 * fresh builder from getAnalyticsEventBuilder, set a fixed event name and the trigger or proximity
 * event as the reportable, add properties, then send. Range events may carry a date-range flag.
 * Dwell events carry the trigger's configured dwell and, for three of them, the elapsed dwell.
 * Network-beacon events carry no extra properties.
 */
package com.dorromex.trigger.ble;

import android.content.Context;

import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BeaconProximityEvent;
import com.dorromex.trigger.ble.processor.BleTriggerDateProcessor.DateRangeStatus;
import com.dorromex.utility.Parameter;

public class BleAnalyticsWrapper {

    /**
     * Event names sent to the tracker; changing any of these strings changes what gets reported.
     */
    private static final String DWELL_COMPLETE = "Dwell Complete";
    private static final String DWELL_TIME_OUT = "Dwell Time Out";
    private static final String DWELL_TIME_IN = "Dwell Time In";
    private static final String DWELL_STARTED = "Dwell Started";
    private static final String NETWORK_BEACON_LEFT = "Network Beacon Left";
    private static final String NETWORK_BEACON_ENTERED = "Network Beacon Entered";
    private static final String NAME_IN_RANGE = "Beacon Range Entered";
    private static final String NAME_RANGE_LEFT = "Beacon Range Left";

    /**
     * Property keys and values. The date flag is reported as "0" when inside the date range and
     * "1" otherwise, which matches the is-outside meaning of its key.
     */
    private static final String PROPERTY_OUTSIDE_DATE = "is_outside_date_range";
    private static final String TRIGGER_DWELL = "trigger_dwell";
    private static final String ELAPSED_DWELL = "elapsed_dwell";
    private static final String REPORTING_DATE_IN_RANGE = "0";
    private static final String REPORTING_DATE_OUT_OF_RANGE = "1";

    /**
     * Both are fixed at construction and reused for every event sent.
     */
    private Context mContext;
    private AnalyticsTracker mTracker;


    public BleAnalyticsWrapper(Context context, AnalyticsTracker tracker) {
        Parameter.isNotNull(context, "Parameter context must not be null");
        Parameter.isNotNull(tracker, "Parameter tracker must not be null");
        mContext = context;
        mTracker = tracker;
    }

    /**
     * Reports entering a trigger's range. The date property is added only when the status has been
     * determined, so a NOT_DETERMINED status produces an event with no date flag at all rather
     * than a default value. A log line is written after the send.
     */
    public void sendInRangeEvent(AbstractBleTrigger trigger, DateRangeStatus dateStatus) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");
        Parameter.isNotNull(dateStatus, "Parameter dateStatus must not be null");

        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(NAME_IN_RANGE)
                .setType(EventType.LOCATION)
                .setReportable(trigger);

        if (dateStatus != DateRangeStatus.NOT_DETERMINED) {
            builder.setProperty(PROPERTY_OUTSIDE_DATE, getDateStatusReportingValue(dateStatus));
        }

        mTracker.send(mContext, builder.build());

        Logger.logStandard("Entered the beacon range");
    }

    /**
     * Counterpart of sendInRangeEvent for leaving the range. It follows the same date-flag rule
     * and differs only in event name and log text.
     */
    public void sendOutOfRangeEvent(AbstractBleTrigger trigger, DateRangeStatus dateStatus) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");
        Parameter.isNotNull(dateStatus, "Parameter dateStatus must not be null");

        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(NAME_RANGE_LEFT)
                .setType(EventType.LOCATION)
                .setReportable(trigger);

        if (dateStatus != DateRangeStatus.NOT_DETERMINED) {
            builder.setProperty(PROPERTY_OUTSIDE_DATE, getDateStatusReportingValue(dateStatus));
        }

        mTracker.send(mContext, builder.build());

        Logger.logStandard("Left the beacon range");
    }

    /**
     * Uses the proximity event itself as the reportable. Unlike the trigger range events, it adds
     * no date property and writes no log line.
     */
    public void sendNetworkBeaconEnteredEvent(BeaconProximityEvent beaconProximityEvent) {
        Parameter.isNotNull(beaconProximityEvent, "Parameter beaconProximityEvent must not be null.");

        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(NETWORK_BEACON_ENTERED)
                .setType(EventType.LOCATION)
                .setReportable(beaconProximityEvent);

        mTracker.send(mContext, builder.build());
    }

    /**
     * Counterpart of sendNetworkBeaconEnteredEvent for leaving a network beacon, and is otherwise
     * identical.
     */
    public void sendNetworkBeaconLeftEvent(BeaconProximityEvent beaconProximityEvent) {
        Parameter.isNotNull(beaconProximityEvent, "Parameter beaconProximityEvent must not be null.");

        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(NETWORK_BEACON_LEFT)
                .setType(EventType.LOCATION)
                .setReportable(beaconProximityEvent);

        mTracker.send(mContext, builder.build());
    }

    /**
     * A dwell that has just started has no elapsed time yet, so only the trigger's configured
     * dwell is attached, as a decimal string.
     */
    public void sendDwellStartedEvent(AbstractBleTrigger trigger) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");

        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(DWELL_STARTED)
                .setReportable(trigger);
        builder.setType(EventType.LOCATION);
        builder.setProperty(TRIGGER_DWELL, String.valueOf(trigger.getDwellTime()));
        mTracker.send(mContext, builder.build());
    }

    /**
     * Time-out, time-in and complete differ only in event name; all three build their event
     * through sendDwellEvent.
     */
    public void sendDwellTimeOutEvent(AbstractBleTrigger trigger, int elapsedDwell) {
        sendDwellEvent(trigger, elapsedDwell, DWELL_TIME_OUT);
    }

    public void sendDwellTimeInEvent(AbstractBleTrigger trigger, int elapsedDwell) {
        sendDwellEvent(trigger, elapsedDwell, DWELL_TIME_IN);
    }

    public void sendDwellCompleteEvent(AbstractBleTrigger trigger, int elapsedDwell) {
        sendDwellEvent(trigger, elapsedDwell, DWELL_COMPLETE);
    }

    /**
     * Attaches both the configured dwell and the caller's elapsed dwell as strings. For a trigger
     * dwell of 60 and an elapsedDwell of 45, the event carries trigger_dwell="60" and
     * elapsed_dwell="45".
     */
    private void sendDwellEvent(AbstractBleTrigger trigger, int elapsedDwell, String eventName) {
        Parameter.isNotNull(trigger, "Parameter trigger must not be null");
        Parameter.isNotNull(trigger, "Parameter elapsedDwell must not be null");

        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);
        builder.setName(eventName)
                .setReportable(trigger);
        builder.setType(EventType.LOCATION);
        builder.setProperty(TRIGGER_DWELL, String.valueOf(trigger.getDwellTime()));
        builder.setProperty(ELAPSED_DWELL, String.valueOf(elapsedDwell));
        mTracker.send(mContext, builder.build());
    }

    /**
     * Only INSIDE_DATE_RANGE maps to "0"; every other status maps to "1". Both callers screen out
     * NOT_DETERMINED before calling this.
     */
    private String getDateStatusReportingValue(DateRangeStatus dateRangeStatus) {
        if (dateRangeStatus == DateRangeStatus.INSIDE_DATE_RANGE) {
            return REPORTING_DATE_IN_RANGE;
        }
        return REPORTING_DATE_OUT_OF_RANGE;
    }

    /**
     * Protected so a subclass can supply a different builder. Each call returns a new builder
     * bound to the given context, so no state carries over between events.
     */
    protected AnalyticsEvent.AnalyticsEventBuilder getAnalyticsEventBuilder(Context context) {
        return new AnalyticsEvent.AnalyticsEventBuilder(context);
    }
}
