package teldera.co.uk.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.teldera.buslondon.library.managers.ServiceStateStore;

import app.utils.AppLog;

/**
 * WifiReceiver hooks up to any onReceive events and checks to see if the data collection service
 * needs to be started
 */
public class WifiReceiver extends BroadcastReceiver {

    /**
     * onReceive is called when the broadcast receiver is triggered we check to see if the service
     * should be running and take appropriate action
     * @param context -  application context
     * @param intent - wifi receiver intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("MX_INFO", "Wifi Receiver triggered...");
        AppLog.log(context, "Wifi state change");

        ServiceStateStore.getInstance(context).checkState(context, new ServiceStateStore.ServiceStateListener() {
            @Override
            public void onStateChanged(boolean active) {
                if(active) {
                    // The extra can be missing, and a null value is treated like a disconnected
                    // network, so no upload is attempted.
                    NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if(netInfo != null && netInfo.isConnected()) {
                        Log.i("MX_INFO", "Start upload...");

                        AppLog.log(context, "Connected to Wifi. Attempting to upload any pending logs...");
                        // The upload is requested before the service is started, and the service
                        // is only started on a connected event, so a disconnect leaves a running
                        // service alone.
                        UploadManager.getInstance().upload(context);
                        context.startService(new Intent(context, DataCollectionService.class));
                    }else {
                        AppLog.log(context, "Not connected to Wifi, not attempting upload");
                    }

                }else {
                    // When inactive, the service is stopped whatever the network state.
                    context.stopService(new Intent(context, DataCollectionService.class));
                }

            }
        });

    }
}
