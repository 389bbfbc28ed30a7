package com.dorromex.tappointauth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.utility.IntentActionBuilder;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This class handles the receipt of the sync action and calls off to the various sync processors.
 */
public class SyncBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra and bundle keys, also used by the requesters that report results to a ResultReceiver.
     */
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    public static final String EXTRA_TRANSACTION_ID = "transaction_id";
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";
    public static final String EXTRA_TAPPOINT_ERROR = "tappoint_error";



    @Inject
    Context mContext;

    @Inject
    SyncProcessorContainer mSyncProcessorContainer;

    public static final String ACTION_NAME_SYNC = ".dorromex.sdk.sync.SYNC";
    /**
     * Result codes that SyncRequester and PrepareSyncResultProcessor send to the ResultReceiver.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAILURE = 2;


    private static final String WAKELOCK_TAG = "sync_wakelock";

    private static final String TAG = SyncBroadcastReceiver.class.getSimpleName();

    private PowerManager.WakeLock mWakeLock;
    boolean injectionCompleted;

    public SyncBroadcastReceiver() {
        // Injection happens here because the system creates receivers through the no-argument
        // constructor. When the repository returns no graph for this key, injectionCompleted stays
        // false and handleSync tries again.
        inject();
    }

    private void inject() {
        ObjectGraph injector = ObjectGraphRepository.getInstance().get(9931);
        if (injector != null) {
            injector.inject(this);
            injectionCompleted = true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "Intent received");

        // We create a new task when we receieve the intent to ensure the app has enough time to
        // handle the potentially long running actions.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                handleSync(context, intent);
            }
        });
    }

    void handleSync(final Context context, final Intent intent) {
        // A receiver made before TpAuth was initialised (one instance kept for the whole process,
        // as Robolectric keeps manifest receivers) is injected now.
        if (!injectionCompleted) {
            inject();
        }
        // Null intents, and receivers that still have no graph, are dropped before any wake lock
        // is taken.
        if (injectionCompleted && intent != null) {
            // Perform the sync with a wakelock to ensure something is done.
            acquireWakelock(context);

            // An intent whose action differs from the built sync action still takes and releases
            // the wake lock, but no processors run.
            if (IntentActionBuilder.buildAction(mContext, ACTION_NAME_SYNC).equals(intent.getAction())) {
                Log.d(TAG, "Sync action received");
                processSync(intent);
            }

            releaseWakelock();
        }
    }

    private void processSync(Intent intent) {
        // Check to see which sync transaction we're entering this method for
        String transactionId = intent.hasExtra(EXTRA_TRANSACTION_ID) ? intent.getExtras().getString(EXTRA_TRANSACTION_ID) : null;

        // Determine whether to only process a specific sync type
        String syncType = null;


        if (intent.hasExtra(EXTRA_SYNC_TYPE)) { syncType = intent.getExtras().getString(EXTRA_SYNC_TYPE); }

        // The returned list is never null. An unknown type or an empty container runs nothing, and
        // the first-launch flag below is still set.
        List<ISyncProcessor> syncProcessorList = getSyncProcessors(syncType);

        // Now we've got the list of sync processors interfaces, let's work.
        for (ISyncProcessor syncProcessor : syncProcessorList) {
        	// Every processor receives the same transaction ID, which is null when the intent
        	// carried none.
        	syncProcessor.synchronise(transactionId);
            Log.d(TAG, "Sychronisation delegated to the processor with type: " + syncProcessor.getSyncType());
        }

        // Flag that the first run has been performed
        Logger.setFirstLaunchPerformed(true);
    }

    /**
     * Return a list of sync processors retrived from the {@link SyncProcessorContainer}
     * @param syncType The specific sync type to be retrieved or null to
     *                 retrieve all type of sync processors
     * @return The list of sync processor interfaces
     */
    private List<ISyncProcessor> getSyncProcessors(String syncType) {
        List<ISyncProcessor> syncProcessorList = new ArrayList<ISyncProcessor>();

        if (syncType != null) {
            ISyncProcessor syncProcessor = mSyncProcessorContainer.getProcessorByType(syncType);

            if (syncProcessor != null) {
                syncProcessorList.add(syncProcessor);
            } else {
                Log.d(TAG, "SyncProcessor with the specified type does not exist. Processing aborted.");
            }
        }
        else {
            List<ISyncProcessor> allSyncProcessors = mSyncProcessorContainer.getProcessors();

            if (allSyncProcessors != null) {
                syncProcessorList.addAll(allSyncProcessors);
            } else {
                Log.d(TAG, "No syncProcessors in the container. Processing aborted.");
            }
        }
        return syncProcessorList;
    }

    private void acquireWakelock(Context context) {
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. A new lock is created for
        // each sync and stored for releaseWakelock.
        mWakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        mWakeLock.acquire();
    }

    private void releaseWakelock() {
        // Guarded so that releasing without a held lock does nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
