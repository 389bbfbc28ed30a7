package com.dorromex.tappoint.trigger;

/**
 * Public entry point for switching trigger monitoring on and off.
 */
public interface TriggersManager {

    /**
     * Enables monitoring for triggers.
     */
    public void startMonitoring();

    /**
     * Disables monitoring for trigger signals.
     */
    public void stopMonitoring();
}
