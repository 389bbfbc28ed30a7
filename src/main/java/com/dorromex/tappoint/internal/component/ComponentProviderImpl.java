/*
 * A process-wide provider that creates each dependency component lazily, the first time its getter
 * is called. The instance and all six components live in static fields and are created under one
 * shared lock, so concurrent first calls yield a single object per component. The constructor is
 * private, so getInstance is the only way to obtain the provider.
 */
package com.dorromex.tappoint.internal.component;

import com.dorromex.config.sync.ConfigSyncComponent;
import com.dorromex.consumerauth.ConsumerComponent;
import com.dorromex.reporting.ReportingComponent;
import com.dorromex.tappointauth.dagger.TpAuthComponent;
import com.dorromex.trigger.ble.BleTriggerComponent;
import com.dorromex.trigger.sync.dagger.TriggerSyncComponent;

final class ComponentProviderImpl implements ComponentProvider {

    // SingleCheck LOCK object.
    private static final Object LOCK = new Object();

    // Singleton instance.
    private static ComponentProviderImpl sInstance;

    // Component instances.
    private static ReportingComponent sReportingComponent;
    /**
     * These fields are static, so a component once created outlives any provider reference and is
     * shared by all callers in the process.
     */
    private static TriggerSyncComponent sTriggerSyncComponent;
    private static TpAuthComponent sTpAuthComponent;
    private static ConsumerComponent sConsumerAuthComponent;
    private static BleTriggerComponent sBleTriggerComponent;
    private static ConfigSyncComponent sConfigSyncComponent;

    private ComponentProviderImpl() {
    }

    static ComponentProviderImpl getInstance() {

        // The null check and the assignment both happen inside the lock, so two racing first calls
        // cannot each create an instance.
        synchronized (LOCK) {

            if (sInstance == null) {

                sInstance = new ComponentProviderImpl();
            }
        }

        return sInstance;
    }

    @Override
    public ReportingComponent getReportingComponent() {

        synchronized (LOCK) {

            // The component is created on the first call only. Every later call returns the cached
            // object without constructing it again.
            if (null == sReportingComponent) {

                sReportingComponent = new ReportingComponent();
            }
        }

        return sReportingComponent;
    }

    @Override
    public TpAuthComponent getTpAuthComponent() {

        synchronized (LOCK) {

            if (null == sTpAuthComponent) {

                sTpAuthComponent = new TpAuthComponent();
            }
        }

        return sTpAuthComponent;
    }

    @Override
    public ConsumerComponent getConsumerAuthComponent() {

        synchronized (LOCK) {

            if (null == sConsumerAuthComponent) {

                sConsumerAuthComponent = new ConsumerComponent();
            }
        }

        return sConsumerAuthComponent;
    }

    @Override
    public TriggerSyncComponent getTriggerSyncComponent() {

        synchronized (LOCK) {

            if (sTriggerSyncComponent == null) {

                sTriggerSyncComponent = new TriggerSyncComponent();
            }
        }

        return sTriggerSyncComponent;
    }

    @Override
    public BleTriggerComponent getBleTriggerComponent() {

        synchronized (LOCK) {

            if (sBleTriggerComponent == null) {

                sBleTriggerComponent = new BleTriggerComponent();
            }
        }

        return sBleTriggerComponent;
    }

    @Override
    public ConfigSyncComponent getConfigSyncComponent() {

        synchronized (LOCK) {

            if (sConfigSyncComponent == null) {

                sConfigSyncComponent = new ConfigSyncComponent();
            }
        }

        return sConfigSyncComponent;
    }
}
