package com.dorromex.tappointauth;

import android.content.Context;

import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;

/**
 * A wrapper around the partially static {@link AnalyticsTracker}.
 */
public class TpEventWrapper {

    /**
     * Constructs a new tracker wrapper.
     */
    public TpEventWrapper() {
        // default constructor
    }

    /**
     * Obtains a singleton analytics tracker instance.
     *
     * @return an {@link AnalyticsTracker} instance
     */
    public AnalyticsTracker getInstance() {
        // send and sendApplicationRegistrationEvent both go through this method, so overriding it
        // redirects every event.
        return AnalyticsTracker.getInstance();
    }

    /**
     * Sends an analytics event to the {@link AnalyticsTracker}.
     *
     * @param context
     *         the context of the call
     * @param event
     *         the event to send
     */
    public void send(Context context, AnalyticsEvent event) {
        getInstance().send(context, event);
    }

    /**
     * Sends an application registration event.
     *
     * @param context
     *         the context of the call
     * @param who
     *         the name set on the registration event
     */
    public void sendApplicationRegistrationEvent(Context context, String who) {
        AnalyticsEvent.AnalyticsEventBuilder eventBuilder = new AnalyticsEvent.AnalyticsEventBuilder(context);

        // The registration event carries the given name and the TELEMETRY type. The name is passed
        // through without any null check.
        eventBuilder.setName(who).setType(EventType.TELEMETRY);

        AnalyticsEvent appRegisteredEvent = eventBuilder.build();

        send(context, appRegisteredEvent);
    }
}
