package teldera.co.uk.datacollection;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.teldera.buslondon.library.managers.ServiceStateStore;

import app.utils.AppLog;

/**
 * AlarmReceiver hooks up to any onReceive events and checks to see if the data collection service
 * needs to be started
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * onReceive is called when the broadcast receiver is triggered we check to see if the service
     * should be running and take appropriate action
     * @param context -  application context
     * @param intent - alarm receiver intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("MX_INFO", "Alarm Receiver triggered...");

        AppLog.log(context, "AlarmReceiver onReceive called, Checking service state");

        // Every alarm either starts or stops the service according to the state reported to the
        // listener.
        ServiceStateStore.getInstance(context).checkState(context, new ServiceStateStore.ServiceStateListener() {
            @Override
            public void onStateChanged(boolean active) {
                if(active) {
                    Intent serviceIntent = new Intent(context, DataCollectionService.class);
                    // A missing extra reads as 0, and 0 is never forwarded, so the service sees no
                    // SG_ALARM_TYPE at all rather than a zero value.
                    int alarmType = intent.getIntExtra("SG_ALARM_TYPE", 0);
                    if (alarmType != 0) {
                        serviceIntent.putExtra("SG_ALARM_TYPE", alarmType);
                    }
                    context.startService(serviceIntent);
                }else {
                    context.stopService(new Intent(context, DataCollectionService.class));
                }
            }
        });

    }
}
