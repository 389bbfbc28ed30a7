/*
 * Runs one sync request in three stages. It first makes sure both the BLE trigger and config sync
 * components are initialised, then checks network availability, and only then obtains a trigger
 * sync notifier and a sync client to start the sync. A failure at either of the first two stages
 * goes straight to the listener's onSyncFailure as a TapPointError. Success, or a later failure,
 * reaches the same listener through the client.
 */
package com.dorromex.tappoint.internal.sync.module;

import android.content.Context;
import android.util.Log;

import com.dorromex.tappoint.internal.component.InitialisationChecker;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.component.TriggerSyncFactory;
import com.dorromex.tappoint.internal.util.ConnectivityUtil;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.TriggerSyncNotifier;
import com.dorromex.utility.Parameter;

import java.util.HashMap;

/**
 *
 * <p>
 * Implementation of the sync controller.
 * </p>
 *
 */
class SyncControlModuleImpl implements SyncControlModule
    {

    private static final String TAG = SyncControlModule.class.getSimpleName();

    private Context mContext;
    private ConnectivityUtil mConnectivityUtil;
    private SyncClientFactory mSyncClientFactory;
    private TriggerSyncFactory mTriggerSyncFactory;
    private Initialiser mInitialiser;

    SyncControlModuleImpl(final Context context,
                          final ConnectivityUtil connectivityUtil,
                          final SyncClientFactory syncClientFactory,
                          final TriggerSyncFactory triggerSyncFactory,
                          final Initialiser initialiser)
        {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(connectivityUtil, "Parameter connectivityUtil must not be null.");
        Parameter.isNotNull(syncClientFactory, "Parameter syncClientFactory must not be null.");
        Parameter.isNotNull(triggerSyncFactory, "Parameter triggerSyncFactory must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
        mContext = context;
        mConnectivityUtil = connectivityUtil;
        mSyncClientFactory = syncClientFactory;
        mTriggerSyncFactory = triggerSyncFactory;
        mInitialiser = initialiser;
        }

    /**
     *
     * Initiate the synchronisation cycle.
     *
     * @param listener  a listener to receive callback upon completion.
     */
    @Override
    public void sync(final SyncResultListener listener)
        {
        Parameter.isNotNull(listener, "Parameter listener must not be null.");

        // Each half initialises its component only if the checker says it is not done yet, and the
        // BLE half is evaluated first. For example, if BLE initialisation returns null, the config
        // sync step is never attempted and the sync is aborted.
        boolean initialised = (InitialisationChecker.isBleTriggerInitialised() || initialiseBleTrigger())
                              && (InitialisationChecker.isConfigSyncInitialised() || initialiseConfigSync());

        // On this path a warning is logged and the listener is told of the failure.
        if (!initialised)
            {
            Log.w(TAG, "Application not authenticated, aborting sync.");
            listener.onSyncFailure(new TapPointError("Application not authenticated", new HashMap(), 0));
            return;
            }

        // Connectivity is checked only after initialisation passes, so an uninitialised module
        // reports the authentication error even when offline.
        if (mConnectivityUtil.isNetworkAvailable(mContext))
            {
            // A new notifier and client are obtained for every sync call, so each request gets its
            // own coordinator and listener.
            TriggerSyncNotifier triggerSyncNotifier = mTriggerSyncFactory.getTriggerSyncNotifier();
            SyncClient syncClient = mSyncClientFactory.getSyncClient(triggerSyncNotifier);
            syncClient.synchronise(listener);
            }
        else
            {
            listener.onSyncFailure(new TapPointError("Network connectivity unavailable", new HashMap(), 0));
            }
        }

    /**
     * A non-null object from the Initialiser counts as successful initialisation;
     * initialiseBleTrigger below uses the same rule.
     */
    private boolean initialiseConfigSync()
        {
        return mInitialiser.initialiseConfigSync() != null;
        }

    private boolean initialiseBleTrigger()
        {
        return mInitialiser.initialiseBleTrigger(mContext) != null;
        }
    }
