package com.dorromex.reporting;

/**
 * Event Setup Listener - called when event monitoring has completed
 */
public interface EventSetupListener {

    /**
     * Takes no arguments; it signals only that setup finished.
     */
    void onEventSetup();
}
