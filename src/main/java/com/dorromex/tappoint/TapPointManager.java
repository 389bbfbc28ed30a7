package com.dorromex.tappoint;

/**
 * Main interface for Tap Point. Initialises the SDK.
 */
public interface TapPointManager {

    /**
     * Register this application and start the Tap Point SDK running using your application key.
     *
     * @param appKey   the application key.
     * @param listener used to report failures of initialisation as it runs in the background.
     */
    void initialise ( final String appKey, final TapPointListener listener );
}
