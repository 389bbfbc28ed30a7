/*
 * Initialises the app's library components on demand, in dependency order, and returns each one to
 * the caller. Reporting stands alone. TP auth first ensures reporting, consumer auth first ensures
 * TP auth, and BLE triggers first ensure trigger sync. Trigger sync and config sync never start TP
 * auth themselves, so they return null until it has been initialised elsewhere. Every initialise
 * step runs inside synchronized (this); because Java monitors are reentrant, the nested calls made
 * while holding the lock reacquire it rather than block.
 */
package com.dorromex.tappoint.internal.component;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.sync.ConfigSyncComponent;
import com.dorromex.consumerauth.ConsumerComponent;
import com.dorromex.reporting.ReportingComponent;
import com.dorromex.tappointauth.dagger.TpAuthComponent;
import com.dorromex.trigger.ble.BleTriggerComponent;
import com.dorromex.trigger.sync.dagger.TriggerSyncComponent;
import com.dorromex.utility.Parameter;

/**
 * Class which initialises the different components of the application.
 */
public class InitialiserImpl implements Initialiser {

    private ComponentProvider mComponentProvider;
    /**
     * Handed to the TP auth component when it initialises; no other step here uses it.
     */
    private final ConfigManager mConfigManager;

    /**
     * Constructs an instance of the initialiser.
     *
     * @param componentProvider A provider of the components.
     * @param configManager The config manager instance.
     */
    InitialiserImpl(ComponentProvider componentProvider, ConfigManager configManager) {
        Parameter.isNotNull(componentProvider, "Parameter componentProvider must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");

        mComponentProvider = componentProvider;
        mConfigManager = configManager;
    }

    /** {@inheritDoc} */
    @Override
    public ReportingComponent initialiseReporting(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        ReportingComponent reportingComponent = mComponentProvider.getReportingComponent();
        // Only the initialise call is locked. Fetching from the provider happens outside the lock,
        // so concurrent callers may each fetch it, but they initialise one at a time.
        synchronized (this) {
            reportingComponent.initialise(context);
        }
        return reportingComponent;
    }

    /** {@inheritDoc} */
    @Override
    public TpAuthComponent initialiseTpAuth(Context context, String applicationName) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNullOrEmpty(applicationName,
                "Parameter applicationName must not be null or empty."
        );

        TpAuthComponent tpAuthComponent = mComponentProvider.getTpAuthComponent();
        synchronized (this) {
            // Brings reporting up first when InitialisationChecker reports it is not ready; the
            // nested call re-enters this same monitor.
            if (!InitialisationChecker.isReportingInitialised()) {
                initialiseReporting(context);
            }
            tpAuthComponent.initialise(context, mConfigManager);
        }
        return tpAuthComponent;
    }

    /** {@inheritDoc} */
    @Override
    public ConsumerComponent initialiseConsumerAuth(Context context, String applicationName) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNullOrEmpty(applicationName,
                "Parameter applicationName must not be null or empty."
        );

        ConsumerComponent consumerAuthComponent = mComponentProvider.getConsumerAuthComponent();
        synchronized (this) {
            // A first call here can initialise three components in order: reporting, then TP auth,
            // then consumer auth.
            if (!InitialisationChecker.isTpAuthInitialised()) {
                initialiseTpAuth(context, applicationName);
            }
            consumerAuthComponent.initialise(new AnonymousConsumerParser(applicationName));
        }
        return consumerAuthComponent;
    }

    /** {@inheritDoc} */
    @Override
    public TriggerSyncComponent initialiseTriggerSync() {
        // Stays null when TP auth has not been initialised, which tells callers that trigger sync
        // could not start.
        TriggerSyncComponent triggerSyncComponent = null;
        synchronized (this) {
            if (InitialisationChecker.isTpAuthInitialised()) {
                triggerSyncComponent = mComponentProvider.getTriggerSyncComponent();
                triggerSyncComponent.initialise();
            }
        }
        return triggerSyncComponent;
    }

    /** {@inheritDoc} */
    @Override
    public ConfigSyncComponent initialiseConfigSync() {
        // As with trigger sync, the result is null unless TP auth is already initialised.
        ConfigSyncComponent configSyncComponent = null;
        synchronized (this) {
            if (InitialisationChecker.isTpAuthInitialised()) {
                configSyncComponent = mComponentProvider.getConfigSyncComponent();
                configSyncComponent.initialise();
            }
        }
        return configSyncComponent;
    }

    /**
     * BLE triggers depend on trigger sync. The short-circuit calls initialiseTriggerSync only when
     * sync is not yet initialised, and a null result from it leaves this method returning null.
     */
    @Override
    public BleTriggerComponent initialiseBleTrigger(Context context) {
        BleTriggerComponent bleTriggerComponent = null;
        synchronized (this) {
            if (InitialisationChecker.isTriggerSyncInitialised()
                    || initialiseTriggerSync() != null) {
                bleTriggerComponent = mComponentProvider.getBleTriggerComponent();
                bleTriggerComponent.initialise(
                        context,
                        new BleTriggerParser(),
                        BeaconTrigger.class
                );
            }
        }
        return bleTriggerComponent;
    }
}
