/*
 * Responds to a Wifi state broadcast by registering a listener with the shared
 * ConnectivityMonitor. When that listener reports a connection and the broadcast's network info
 * confirms it, logs are uploaded and an upload is scheduled; on loss, the schedule is cancelled.
 */
package teldera.co.uk.deltacharlie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

public class WifiReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.e("MX_INFO", "Wifi Receiver triggered...");
    DebugLog.log(context, "Wifi state change");
    // Each broadcast passes a new listener object that captures this intent, so its callbacks
    // check this broadcast's network info.
    ConnectivityMonitor.getInstance(context).register(context,
      new ConnectivityMonitor.ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean connected) {
              if (connected) {
                   // Only upload when the broadcast reports an established Wifi connection
                   NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                   // A missing extra counts as not connected.
                   if (networkInfo != null && networkInfo.isConnected()) {
                       Log.i("MX_INFO", "Start upload...");
                       DebugLog.log(context, "Connected to Wifi. Attempting to upload any pending logs...");
                       LogUploader.getInstance().upload(context);
                       UploadScheduler.schedule(context);
                   } else {
                       DebugLog.log(context, "Not connected to Wifi, not attempting upload");
                   }
              } else {
                   // Cancellation happens without checking the broadcast's network info.
                   UploadScheduler.cancel(context);
              }

        }
      });
  }
}
