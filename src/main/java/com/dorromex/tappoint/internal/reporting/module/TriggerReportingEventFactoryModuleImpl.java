/*
 * Builds analytics events for trigger notifications and for free-form user actions, first asking
 * the Initialiser to initialise reporting if it is not ready. Trigger events are LOCATION events
 * named from the trigger event type and carry the trigger id, plus the external reference when one
 * is given. User events are TELEMETRY events whose name gets the "User " prefix and whose
 * properties come from the caller's map. Each build takes a fresh builder from the
 * AnalyticsEventBuilderFactory for the stored context.
 */
package com.dorromex.tappoint.internal.reporting.module;

import android.content.Context;

import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.AnalyticsEventBuilderFactory;
import com.dorromex.reporting.model.EventType;
import com.dorromex.tappoint.internal.component.InitialisationChecker;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.reporting.TriggerEventType;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

class TriggerReportingEventFactoryModuleImpl implements TriggerReportingEventFactoryModule {
    /**
     * Property keys for LOCATION events: the trigger id is always set, and the external reference
     * only when it is non-empty.
     */
    private static final String PROPERTY_KEY_TRIGGER_ID = "triggerID";
    private static final String PROPERTY_KEY_EXT_EVENT_REF = "ext_event_ref";

    /**
     * Prepended with its trailing space to every TELEMETRY event name, so "Purchase" becomes "User
     * Purchase".
     */
    private static final String USER_EVENT_PREFIX = "User ";

    /**
     * Names for the three trigger event types that getEventName recognises; any other type has no
     * name and yields no event.
     */
    private static final String EVENT_NAME_NOTIFICATION_DISPLAYED = "Notification Displayed";
    private static final String EVENT_NAME_NOTIFICATION_CLICKED = "Notification Clicked";
    private static final String EVENT_NAME_NOTIFICATION_CONVERTED = "Notification Converted";

    private Context mContext;
    private Initialiser mInitialiser;
    private AnalyticsEventBuilderFactory mBuilderFactory;

    TriggerReportingEventFactoryModuleImpl(Context context, Initialiser initialisationModule, AnalyticsEventBuilderFactory builderFactory) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(initialisationModule, "Parameter initialiser must not be null.");
        Parameter.isNotNull(builderFactory, "Parameter builderFactory must not be null.");

        mContext = context;
        mInitialiser = initialisationModule;
        mBuilderFactory = builderFactory;
    }

    /** {@inheritDoc} */
    @Override
    public AnalyticsEvent buildUserEvent(TriggerEventType triggerEventType, String triggerId) {
        // Passes a null external reference, which the three-argument form treats the same as an
        // empty one.
        return buildUserEvent(triggerEventType, triggerId, null);
    }

    /** {@inheritDoc} */
    @Override
    public AnalyticsEvent buildUserEvent(TriggerEventType triggerEventType, String triggerId, String extEventRef) {
        Parameter.isNotNull(triggerEventType, "Parameter triggerEventType must not be null.");
        Parameter.isNotNullOrEmpty(triggerId, "Parameter triggerId must not be null or empty.");
        // Reporting is initialised before any builder is requested; this check runs even when the
        // type later turns out to have no name.
        if (!InitialisationChecker.isReportingInitialised()) {
            mInitialiser.initialiseReporting(mContext);
        }
        String eventName = getEventName(triggerEventType);

        AnalyticsEvent result = null;

        // A type with no mapped name makes the method return null rather than throw, so callers
        // must check the result.
        if (eventName != null) {
            // An empty reference counts as absent. "" produces an event with only triggerID, while
            // "abc" also adds ext_event_ref = "abc".
            if (extEventRef != null && !extEventRef.isEmpty()) {
                result = mBuilderFactory.getAnalyticsEventBuilder(mContext)
                        .setName(eventName)
                        .setType(EventType.LOCATION)
                        .setProperty(PROPERTY_KEY_TRIGGER_ID, triggerId)
                        .setProperty(PROPERTY_KEY_EXT_EVENT_REF, extEventRef)
                        .build();
            } else {
                result = mBuilderFactory.getAnalyticsEventBuilder(mContext)
                        .setName(eventName)
                        .setType(EventType.LOCATION)
                        .setProperty(PROPERTY_KEY_TRIGGER_ID, triggerId)
                        .build();
            }

        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public AnalyticsEvent buildUserEvent(String eventName, Map<String, Object> eventData) {
        Parameter.isNotNullOrEmpty(eventName, "Parameter eventName must not be null or empty.");
        Parameter.isNotNull(eventData, "Parameter eventData must not be null.");
        if (!InitialisationChecker.isReportingInitialised()) {
            mInitialiser.initialiseReporting(mContext);
        }
        AnalyticsEvent.AnalyticsEventBuilder eventBuilder = mBuilderFactory.getAnalyticsEventBuilder(mContext);
        eventBuilder.setName(USER_EVENT_PREFIX + eventName);
        eventBuilder.setType(EventType.TELEMETRY);
        eventBuilder.setPropertyMap(eventData);

        return eventBuilder.build();
    }

    /** {@inheritDoc} */
    @Override
    public AnalyticsEvent buildUserEventWithStrings(String eventName, Map<String, String> eventData) {
        Parameter.isNotNullOrEmpty(eventName, "Parameter eventName must not be null or empty.");
        Parameter.isNotNull(eventData, "Parameter eventData must not be null.");
        if (!InitialisationChecker.isReportingInitialised()) {
            mInitialiser.initialiseReporting(mContext);
        }
        // The builder receives a new HashMap holding the same entries, so later changes to the
        // caller's map do not alter this copy.
        HashMap eventDataCopy = new HashMap<>(eventData);
        AnalyticsEvent.AnalyticsEventBuilder eventBuilder = mBuilderFactory.getAnalyticsEventBuilder(mContext);
        eventBuilder.setName(USER_EVENT_PREFIX + eventName);
        eventBuilder.setType(EventType.TELEMETRY);
        eventBuilder.setPropertyMap(eventDataCopy);

        return eventBuilder.build();
    }

    /**
     * Matches the three enum constants by identity, e.g. USER_SELECTED gives "Notification
     * Clicked"; every other value gives null.
     */
    private String getEventName(TriggerEventType triggerEventType) {
        if (TriggerEventType.USER_NOTIFIED == triggerEventType) {
            return EVENT_NAME_NOTIFICATION_DISPLAYED;
        }

        if (TriggerEventType.USER_SELECTED == triggerEventType) {
            return EVENT_NAME_NOTIFICATION_CLICKED;

        }

        if (TriggerEventType.USER_CONVERTED == triggerEventType) {
            return EVENT_NAME_NOTIFICATION_CONVERTED;
        }

        return null;
    }
}
