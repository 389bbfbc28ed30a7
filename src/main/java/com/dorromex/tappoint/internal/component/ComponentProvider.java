/*
 * Accessors for the six dependency components used by the library. ComponentProviderImpl creates
 * each one lazily and returns the same instance on later calls.
 */
package com.dorromex.tappoint.internal.component;

import com.dorromex.config.sync.ConfigSyncComponent;
import com.dorromex.consumerauth.ConsumerComponent;
import com.dorromex.reporting.ReportingComponent;
import com.dorromex.tappointauth.dagger.TpAuthComponent;
import com.dorromex.trigger.ble.BleTriggerComponent;
import com.dorromex.trigger.sync.dagger.TriggerSyncComponent;

interface ComponentProvider {

    public ReportingComponent getReportingComponent();

    public TpAuthComponent getTpAuthComponent();

    public ConsumerComponent getConsumerAuthComponent();

    public TriggerSyncComponent getTriggerSyncComponent();

    public BleTriggerComponent getBleTriggerComponent();

    public ConfigSyncComponent getConfigSyncComponent();

}
