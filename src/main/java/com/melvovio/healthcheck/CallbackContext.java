/*
 * Carries a report listener and its context to AdvertisingIdLoader's task, which hashes the id and
 * reports once the advertising id arrives.
 */
package com.melvovio.healthcheck;

import android.content.Context;

public class CallbackContext implements AdvertisingIdLoader.LoadCallback {
    public final DeviceIdGenerator.ReportListener listener;
    public final Context context;

    public CallbackContext(DeviceIdGenerator.ReportListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }
}
