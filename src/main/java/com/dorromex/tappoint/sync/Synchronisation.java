package com.dorromex.tappoint.sync;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.tappoint.internal.auth.module.AuthModuleFactory;
import com.dorromex.tappoint.internal.component.ComponentModuleFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.sync.module.SyncModuleFactory;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Synchronization of the user's account with TapPoint is performed through this class.  Obtain a sync manager
 * instance and call the {@link SyncManager#synchronise} with a {@link SyncListener} to begin
 * the synchronisation.
 *
 */
public final class Synchronisation {
    /**
     * Created lazily, once, under the class lock. Later calls return the same instance whatever
     * context they pass.
     */
    private static SyncManager sSynchronisationManager;
    /**
     * One thread is shared by the auth and sync modules, so their submitted tasks run one at a
     * time in submission order.
     */
    private static final Executor SYNCHRONISATION_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ComponentModuleFactory COMPONENT_MODULE_FACTORY = new ComponentModuleFactory();

    private Synchronisation() {
    }

    /**
     * @param context An existing context.
     * @return a singleton instance of the {@link SyncManager} interface.
     */
    public static SyncManager getSyncManager(Context context) {
        Parameter.isNotNull(context, "Parameter context cannot be null.");

        synchronized (Synchronisation.class) {
            if (sSynchronisationManager == null) {
                // The factories are given the application context rather than the caller's, so a
                // short-lived context such as an Activity is not held by them.
                Context applicationContext = context.getApplicationContext();
                Initialiser initialiser = COMPONENT_MODULE_FACTORY.getInitialiser(applicationContext);
                AuthModuleFactory authModuleFactory = new AuthModuleFactory(SYNCHRONISATION_EXECUTOR, applicationContext, initialiser);
                SyncModuleFactory syncModuleFactory = new SyncModuleFactory(SYNCHRONISATION_EXECUTOR, applicationContext, initialiser);
                sSynchronisationManager = new SyncManagerImpl(authModuleFactory.getAuthStateModule(),
                        syncModuleFactory.getSyncControlModule(),
                        AnalyticsTracker.getInstance(),
                        Config.getConfigManager(context),
                        syncModuleFactory.getTimeHelper(), applicationContext);
            }
        }
        return sSynchronisationManager;
    }

}
