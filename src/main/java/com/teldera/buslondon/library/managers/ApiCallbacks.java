/*
 * Keeps one lazily created holder with a callback each for stop, service and route responses. Each
 * callback is built with this holder, which lets the services callback start the routes request
 * through it.
 */
package com.teldera.buslondon.library.managers;

import app.utils.CommsTask;

public class ApiCallbacks {

    public static ApiCallbacks instance;

    /**
     * These field initialisers pass this while the holder is still being constructed.
     */
    public CommsTask.Callback stopsCallback = new StopsResponseCallback(this);

    public CommsTask.Callback servicesCallback = new ServicesResponseCallback(this);

    public CommsTask.Callback routesCallback = new RoutesResponseCallback(this);

    public static synchronized ApiCallbacks getInstance() {
        if (null == instance) {
            instance = new ApiCallbacks();
        }
        return instance;
    }
}
