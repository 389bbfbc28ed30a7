package com.dorromex.tappoint.reporting;

/**
 * An enumeration describing each possible type of trigger event which may occur.
 */
public enum TriggerEventType {

    /**
     * The event name for a user notification trigger event.
     */
    USER_NOTIFIED,

    /**
     * The event name for a user selection trigger event.  A user selection event represents a
     * user engaging with a published notification.
     */
    USER_SELECTED,

    /**
     * The event name for a user conversion trigger event.
     */
    USER_CONVERTED

}
