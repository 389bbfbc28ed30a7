package teldera.co.uk.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldera.buslondon.library.managers.ServiceStateStore;

import app.utils.AppLog;

/**
 * BootReceiver hooks up to any onReceive events and checks to see if the data collection service
 * needs to be started
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * onReceive is called when the broadcast receiver is triggered we check to see if the service
     * should be running and take appropriate action
     * @param context -  application context
     * @param intent - boot receiver intent
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("MX_INFO", "Boot Receiver triggered...");
        AppLog.log(context, "Boot Receiver triggered");
        // reset the boot timestamp and elapsed time since boot
        AppLog.log(context, "Clearing saved boot timestamp and elapsed since boot");
        // -1 marks both values as unset, since values saved before the reboot belong to the
        // previous boot and no longer match the clock.
        ServiceStateStore.setBootTimestamp(context, -1L);
        ServiceStateStore.setElapsedSinceBoot(context, -1L);

        AppLog.log(context, "Checking to see if data collection should be turned off/on");

        ServiceStateStore.getInstance(context).checkState(context, new ServiceStateStore.ServiceStateListener() {
            @Override
            public void onStateChanged(boolean active) {
                if(active) {
                    // Unlike AlarmReceiver, no SG_ALARM_TYPE extra is passed, so the service
                    // starts as it would for an alarm of type 0.
                    context.startService(new Intent(context, DataCollectionService.class));
                }else {
                    context.stopService(new Intent(context, DataCollectionService.class));
                }
            }
        });
    }
}
