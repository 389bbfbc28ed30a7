package teldera.co.uk.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldera.buslondon.library.managers.ServiceStateStore;

import app.utils.AppLog;

/**
 * UpgradeReceiver hooks up to any onReceive events and checks to see if the data collection service
 * needs to be started
 */
public class UpgradeReceiver extends BroadcastReceiver {

    /**
     * onReceive is called when the broadcast receiver is triggered we check to see if the service
     * should be running and take appropriate action
     * @param context -  application context
     * @param intent - upgrade receiver intent
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("MX_INFO", "Upgrade Receiver triggered...");
        AppLog.log(context, "Upgrade Receiver triggered");
        AppLog.log(context, "Checking to see if data collection should be turned off/on");

        // This makes the same start or stop decision as BootReceiver, but the saved boot timestamp
        // and elapsed time are kept, because an upgrade does not reboot the device.
        ServiceStateStore.getInstance(context).checkState(context, new ServiceStateStore.ServiceStateListener() {
            @Override
            public void onStateChanged(boolean active) {
                if(active) {
                    // No SG_ALARM_TYPE extra is passed, matching an alarm with type 0.
                    context.startService(new Intent(context, DataCollectionService.class));
                }else {
                    context.stopService(new Intent(context, DataCollectionService.class));
                }
            }
        });

    }
}
