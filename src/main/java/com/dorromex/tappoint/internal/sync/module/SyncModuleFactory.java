/*
 * Assembles the sync object graph by hand. getSyncControlModule builds a fresh
 * SyncControlModuleImpl on each call and wires one shared Initialiser into the auth factory, the
 * client factory, the trigger sync factory and the module itself. The other helpers create new
 * TimeHelper, BleTriggerFactory and TriggerInteractorFactory instances on demand.
 */
package com.dorromex.tappoint.internal.sync.module;

import android.content.Context;

import com.dorromex.tappoint.internal.async.DataLoaderAsyncTaskFactory;
import com.dorromex.tappoint.internal.component.BleTriggerFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.component.TpAuthFactory;
import com.dorromex.tappoint.internal.component.TriggerSyncFactory;
import com.dorromex.tappoint.internal.trigger.module.TriggerInteractorFactory;
import com.dorromex.tappoint.internal.util.ConnectivityUtil;
import com.dorromex.tappoint.internal.util.UiThreadDispatcher;
import com.dorromex.utility.Parameter;
import com.dorromex.utility.TimeHelper;

import java.util.concurrent.Executor;

public class SyncModuleFactory
    {

    private Executor mExecutor;
    private Context mContext;
    private Initialiser mInitialiser;

    public SyncModuleFactory(final Executor executor, final Context context, final Initialiser initialiser)
        {
        Parameter.isNotNull(executor, "Parameter executor must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
        this.mExecutor = executor;
        this.mContext = context;
        this.mInitialiser = initialiser;
        }

    public SyncControlModule getSyncControlModule()
        {
        // A new connectivity helper, dispatcher and result runnable factory are created per call,
        // so separate modules share only the context and the Initialiser.
        return new SyncControlModuleImpl(mContext,
                                                new ConnectivityUtil(),
                                                new SyncClientFactory(mContext, new TpAuthFactory(mInitialiser),
                                                                             mInitialiser, new UiThreadDispatcher(),
                                                                             new SyncResultRunnableFactory()),
                                                new TriggerSyncFactory(mInitialiser), mInitialiser);
        }

    public TimeHelper getTimeHelper()
        {
        return new TimeHelper();
        }

    private TriggerInteractorFactory getTriggerInteractorFactory()
        {
        // The executor given to the constructor is passed on here, together with a new data loader
        // task factory.
        return new TriggerInteractorFactory(mExecutor, new DataLoaderAsyncTaskFactory());
        }

    BleTriggerFactory getBleTriggerFactory()
        {
        // This accessor is package-private, unlike getSyncControlModule and getTimeHelper, so only
        // code in this package can obtain it.
        return new BleTriggerFactory();
        }
    }
