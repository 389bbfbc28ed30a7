/*
 * Fetches the device's advertising id with an AsyncTask, off the main thread. On the main thread
 * it then stores the id as DeviceIdGenerator's salt. When a HealthCheckReporter with an app key is
 * waiting, it hashes the id and sends that reporter's report. A CallbackContext carries the
 * listener and its context to the task.
 */
package com.melvovio.healthcheck;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.lang.ref.WeakReference;

public class AdvertisingIdLoader {

    public static final int defaultCode = 0;

    public interface LoadCallback {}

    public static class FetchAdIdTask extends AsyncTask<Void,Void,String> {

        public LoadCallback callback;
        /**
         * Held weakly so the pending task does not keep the context alive.
         */
        public WeakReference<Context> contextRef;

        public FetchAdIdTask(Context context, LoadCallback callback) {
            this.callback = callback;

            contextRef = new WeakReference<>(context);
        }

        @Override
        public String doInBackground(Void... voids) {
            // Every failure, including missing Play services, is printed and leaves the result
            // null, so onPostExecute stores a null salt.
            AdvertisingIdClient.Info info = null;
            String adId = null;

            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(contextRef.get());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (info != null) {
                    adId = info.getId();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return adId;
        }

        @Override
        public void onPostExecute(String result) {
            if (callback != null) {
                // The callback must be a CallbackContext and its listener a HealthCheckReporter,
                // or these casts throw ClassCastException.
                CallbackContext ctx = (CallbackContext)callback;

                // Set before hashing so buildHashedId uses this id; a null result turns into the
                // text "null" when it is joined into the hash input.
                DeviceIdGenerator.idSalt = result;

                DeviceIdGenerator.ReportListener listener = ctx.listener;
                if (listener != null) {
                    // The returned hash is discarded; sendReport computes it again.
                    DeviceIdGenerator.buildHashedId(ctx.context);
                    HealthCheckReporter reporter = (HealthCheckReporter)listener;

                    if (reporter.appKey != null) {
                        reporter.sendReport();
                    }
                }
            }
        }
    }


}
