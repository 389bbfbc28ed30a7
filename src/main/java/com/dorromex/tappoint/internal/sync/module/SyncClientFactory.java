/*
 * Builds a SyncClient for a given TriggerSyncNotifier, but only once the BLE trigger component is
 * initialised, initialising it on demand through the Initialiser. The context, auth factory, UI
 * thread dispatcher and result runnable factory held here are shared by every client it makes.
 * Each call gets its own SyncCoordinator bound to the notifier passed in.
 */
package com.dorromex.tappoint.internal.sync.module;

import android.content.Context;

import com.dorromex.tappoint.internal.component.InitialisationChecker;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.component.TpAuthFactory;
import com.dorromex.tappoint.internal.util.UiThreadDispatcher;
import com.dorromex.trigger.sync.TriggerSyncNotifier;
import com.dorromex.utility.Parameter;

public class SyncClientFactory
    {

    private Context mContext;
    private TpAuthFactory mAuthFactory;
    private Initialiser mInitialiser;
    private UiThreadDispatcher mUiThreadDispatcher;
    private SyncResultRunnableFactory mResultRunnableFactory;

    public SyncClientFactory(final Context context,
                             final TpAuthFactory authFactory,
                             final Initialiser initialiser,
                             final UiThreadDispatcher uiThreadDispatcher,
                             final SyncResultRunnableFactory resultRunnableFactory)
        {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(authFactory, "Parameter authFactory must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
        Parameter.isNotNull(uiThreadDispatcher, "Parameter dispatcher must not be null.");
        Parameter.isNotNull(resultRunnableFactory, "Parameter resultFactory must not be null.");
        this.mContext = context;
        this.mAuthFactory = authFactory;
        this.mInitialiser = initialiser;
        this.mUiThreadDispatcher = uiThreadDispatcher;
        this.mResultRunnableFactory = resultRunnableFactory;
        }

    public SyncClient getSyncClient(final TriggerSyncNotifier triggerSyncNotifier)
        {
        Parameter.isNotNull(triggerSyncNotifier, "Parameter triggerSyncNotifier must not be null.");

        // Short-circuit: initialiseBleTrigger runs only when the checker reports no prior
        // initialisation, and a non-null return from it counts as success.
        boolean initialised = InitialisationChecker.isBleTriggerInitialised()
                              || mInitialiser.initialiseBleTrigger(mContext) != null;

        if (!initialised)
            {
            // Callers receive null rather than a client in this case.
            return null;
            }

        return createSyncClient(triggerSyncNotifier);
        }

    private SyncClient createSyncClient(final TriggerSyncNotifier triggerSyncNotifier)
        {

        // A fresh coordinator is made per client, since the coordinator's constructor registers
        // itself as the result listener on this notifier.
        return new SyncClient(new SyncCoordinator(mContext, mAuthFactory, triggerSyncNotifier,
                                                            mUiThreadDispatcher, mResultRunnableFactory));
        }
    }
