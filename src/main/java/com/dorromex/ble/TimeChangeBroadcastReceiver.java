/*
 * Reacts to the system clock being set by asking the schedule manager to schedule the next scan
 * immediately. The manager is fetched from the dependency factory on each matching broadcast.
 */
package com.dorromex.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorromex.ble.interfaces.ScheduleManager;

public class TimeChangeBroadcastReceiver extends BroadcastReceiver {

    private static String ACTION = "android.intent.action.TIME_SET";
    private ScheduleManager mScheduleManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Null intents and any other action return early, so no manager lookup happens for them.
        if(intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }

        resolveDependencies(context);
        mScheduleManager.setNextScanImmediate();
    }

    protected DependencyFactory getDependencyFactory() {
        return DependencyFactory.getInstance();
    }

    private void resolveDependencies(Context context) {
        mScheduleManager = getDependencyFactory().getScheduleManager(context);
    }

}
