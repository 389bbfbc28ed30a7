package com.dorromex.tappoint.reporting;

import java.util.Map;

/**
 * A ReportingManager is responsible for handling user event reporting.
 */
public interface ReportingManager {

    /**
     * Report a trigger event specified by the given {@link TriggerEventType}, using the given
     * {@code eventTriggerId}.
     *
     * @param triggerEventType The type of event that is being reported.
     * @param eventTriggerId   The identifier for this trigger event.
     * @throws IllegalArgumentException in the following cases:
     *                                  <ol>
     *                                  <li>The provided trigger event type is null.</li>
     *                                  <li>The provided trigger id is null or empty.</li>
     *                                  </ol>
     */
    void reportTriggerEvent(TriggerEventType triggerEventType, String eventTriggerId);

    /**
     * Report a trigger event specified by the given {@link TriggerEventType}, using the given
     * {@code eventTriggerId}, optionally reporting the corresponding {@code triggerId}.
     *
     * @param triggerEventType The type of event that is being reported.
     * @param eventTriggerId   The identifier for this trigger event.
     * @param triggerId        The identifier of the trigger that caused this event.
     * @throws IllegalArgumentException in the following cases:
     *                                  <ol>
     *                                  <li>The provided trigger event type is null.</li>
     *                                  <li>The provided trigger id is null or empty.</li>
     *                                  </ol>
     */
    void reportTriggerEvent(TriggerEventType triggerEventType, String eventTriggerId, String triggerId);

    /**
     * Sends an action to the Analytics servers in the form of a Map of user defined string
     * key-value pairs.
     *
     * @param eventName the event name
     * @param eventData the event data
     */
    void reportUserEvent(String eventName, Map<String, String> eventData);

    /**
     * Sets an external user reference; an empty reference clears it.
     *
     * @param externalUserReference The external reference.
     */
    void setExternalUserReference(String externalUserReference);

}
