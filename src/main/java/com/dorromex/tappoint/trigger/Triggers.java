/*
 * Lazily builds one process-wide TriggersManager the first time it is requested and returns that
 * same instance afterwards. The build wires the auth and trigger module factories together from
 * the application context, one shared Initialiser and one single-thread executor, then hands the
 * auth state module and BLE scanning control module to TriggersManagerImpl.
 */
package com.dorromex.tappoint.trigger;

import android.content.Context;

import com.dorromex.tappoint.internal.async.DataLoaderAsyncTaskFactory;
import com.dorromex.tappoint.internal.auth.module.AuthModuleFactory;
import com.dorromex.tappoint.internal.component.BleTriggerFactory;
import com.dorromex.tappoint.internal.component.ComponentModuleFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.sync.module.SyncModuleFactory;
import com.dorromex.tappoint.internal.trigger.module.TriggerInteractorFactory;
import com.dorromex.tappoint.internal.trigger.module.TriggerModuleFactory;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Provides access to the Triggers component of the Dorromex Tap Points framework.
 */
public final class Triggers {

    /**
     * Constructor is private.
     */
    private Triggers() {

    }

    public static final String ACTION_TRIGGERS_DETECTED =
            "com.dorromex.tappoint.action.ACTION_TRIGGERS_DETECTED";
    public static final String EXTRA_DETECTED_TRIGGERS =
            "com.dorromex.tappoint.extras.EXTRA_DETECTED_TRIGGERS";

    private static TriggersManager sTriggersManager;
    /**
     * Shared by the interactor and auth factories, so work they submit here runs one task at a
     * time in submission order.
     */
    private static final Executor TRIGGERS_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ComponentModuleFactory COMPONENT_MODULE_FACTORY =
            new ComponentModuleFactory();

    /**
     * @param context The calling context from which to obtain a {@link TriggersManager}. Must NOT
     * be {@code null}.
     * @return Access to the {@link TriggersManager} methods relating to trigger detection, etc.
     * This will never be {@code null}.
     */
    public static TriggersManager getTriggersManager(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        // Locking on the class means concurrent first calls build only one manager; later callers
        // get the cached one and their context is otherwise ignored.
        synchronized (Triggers.class) {
            if (sTriggersManager == null) {
                // Only the application context is passed on, so the static manager never keeps the
                // caller's context.
                final Context applicationContext = context.getApplicationContext();

                // The auth and trigger module factories receive this same Initialiser instance.
                Initialiser initialiser = COMPONENT_MODULE_FACTORY.getInitialiser(
                        applicationContext);

                final BleTriggerFactory bleTriggerFactory = new BleTriggerFactory();
                final DataLoaderAsyncTaskFactory dataLoaderAsyncTaskFactory =
                        new DataLoaderAsyncTaskFactory();
                final TriggerInteractorFactory triggerInteractorFactory =
                        new TriggerInteractorFactory(TRIGGERS_EXECUTOR,
                                dataLoaderAsyncTaskFactory);
                final AuthModuleFactory authModuleFactory = new AuthModuleFactory(TRIGGERS_EXECUTOR,
                        applicationContext, initialiser);
                new SyncModuleFactory(TRIGGERS_EXECUTOR, applicationContext, initialiser);

                final TriggerModuleFactory triggerModuleFactory =
                        new TriggerModuleFactory(applicationContext,
                                initialiser,
                                bleTriggerFactory,
                                triggerInteractorFactory);

                // startMonitoring and stopMonitoring first load the auth state through this auth
                // module and only touch scanning when it reports AUTHENTICATED.
                sTriggersManager = new TriggersManagerImpl(authModuleFactory.getAuthStateModule(),
                        triggerModuleFactory.getBleScanningControlModule()
                );
            }
        }
        // Read after the synchronized block; it is non-null once any call has completed the build.
        return sTriggersManager;
    }
}
