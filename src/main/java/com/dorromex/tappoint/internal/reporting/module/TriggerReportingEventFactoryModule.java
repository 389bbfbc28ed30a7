package com.dorromex.tappoint.internal.reporting.module;

import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.tappoint.reporting.TriggerEventType;

import java.util.Map;

/**
 * Builds analytics events for trigger and user activity. The overloads that take a
 * TriggerEventType attach the trigger id and may return null. The overloads that take a free-form
 * name always build an event whose name has the "User " prefix. Building an event may start
 * reporting as a side effect, so callers need not initialise it first.
 */
public interface TriggerReportingEventFactoryModule {

    /**
     * Build a Location {@link AnalyticsEvent} object that can be used internally to the App
     * Component or sent out using a {@link ReportingModule}.
     *
     * @param eventType The {@link TriggerEventType} of the event to be created.
     * @param triggerId The Trigger ID that the event is to be associated with.
     *
     * @return A valid Location {@link AnalyticsEvent} instance, or {@code null} if the event type
     * has no event name.
     */
    AnalyticsEvent buildUserEvent(TriggerEventType eventType, String triggerId);

    /**
     * Build a Location {@link AnalyticsEvent} object that can be used internally to the App
     * Component or sent out using a {@link ReportingModule}. The external reference is added to
     * the event if it is not null or empty.
     *
     * @param eventType The {@link TriggerEventType} of the event to be created.
     * @param triggerId The Trigger ID that the event is to be associated with.
     * @param extEventRef The value of the external reference the event should be composed with.
     *
     * @return A valid Location {@link AnalyticsEvent} instance, or {@code null} if the event type
     * has no event name.
     */
    AnalyticsEvent buildUserEvent(TriggerEventType eventType, String triggerId, String extEventRef);

    /**
     * Build a Telemetry {@link AnalyticsEvent} object that can be used internally to the App
     * Component or sent out using a {@link ReportingModule}. The event can be conjured without a
     * proximity trigger id.
     *
     * @param eventName A name of the event that will be prefixed with "User ".
     * @param eventData A map of event data to be associated with a given event.
     *
     * @return A valid Telemetry {@link AnalyticsEvent} instance.
     */
    AnalyticsEvent buildUserEvent(String eventName, Map<String, Object> eventData);

    /**
     * Build a Telemetry {@link AnalyticsEvent} object that can be used internally to the App
     * Component or sent out using a {@link ReportingModule}. The event can be conjured without a
     * proximity trigger id. This method copies the map of event data into a HashMap.
     *
     * @param eventName A name of the event that will be prefixed with "User ".
     * @param eventData A map of event data to be associated with a given event.
     *
     * @return A valid Telemetry {@link AnalyticsEvent} instance.
     */
    AnalyticsEvent buildUserEventWithStrings(String eventName, Map<String, String> eventData);
}
