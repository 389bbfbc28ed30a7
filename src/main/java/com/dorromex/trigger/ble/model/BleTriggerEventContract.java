package com.dorromex.trigger.ble.model;

/**
 * Table Contract for the BLE Trigger Event store
 */
public class BleTriggerEventContract {

    public static final String TABLE_NAME = "ble_trigger_event";
    public static final String ID = "_id";
    public static final String TRIGGER_SERVER_ID = "trigger_server_id";
    public static final String EVENT_TIMESTAMP = "event_timestamp";
}
