package com.dorromex.tappoint.internal.component;

import android.content.Context;

import com.dorromex.config.sync.ConfigSyncComponent;
import com.dorromex.consumerauth.ConsumerComponent;
import com.dorromex.reporting.ReportingComponent;
import com.dorromex.tappointauth.dagger.TpAuthComponent;
import com.dorromex.trigger.ble.BleTriggerComponent;
import com.dorromex.trigger.sync.dagger.TriggerSyncComponent;

/**
 * Creates each component. AnalyticsReportingLibraryFactory and ConsumerAuthFactory call it only
 * after InitialisationChecker reports the component uninitialised.
 */
public interface Initialiser {

    /**
     * Initialises the TpAuth component.
     *
     * @param applicationContext the context of the application.
     * @param tpAppName          the application name.
     * @return an instance of the initialised {@link TpAuthComponent}
     */
    public TpAuthComponent initialiseTpAuth(Context applicationContext, String tpAppName);

    /**
     * TriggerSync and ConfigSync take no context or app name, unlike the other components.
     */
    public TriggerSyncComponent initialiseTriggerSync();

    public ConsumerComponent initialiseConsumerAuth(Context applicationContext,
                                                    String tpAppName);

    public BleTriggerComponent initialiseBleTrigger(final Context appContext);

    ReportingComponent initialiseReporting(Context applicationContext);

    ConfigSyncComponent initialiseConfigSync();
}
