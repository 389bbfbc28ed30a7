/*
 * Wraps a TappointConfig so that a consent status still waiting in the ConsentManager queue is
 * reported ahead of the wrapped config's own value; once the queue entry is cleared, the wrapped
 * value shows again.
 */
package com.dorromex.config.internal;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

/** Decorator for SDKConfig to add support for decorating consent specific to the TappointSDK */
public class ConsentConfig extends ConfigDecorator {

    private ConsentManager consentManager;

    ConsentConfig(final ConsentManager consentManager, final TappointConfig defaultConfig) {
        super(defaultConfig);
        this.consentManager = consentManager;
    }

    @Override
    public ConsentStatus getConsentStatus() {
        final ConsentStatus consentStatus = consentManager.getQueuedConsentStatus();
        return consentStatus != null ? consentStatus : super.getConsentStatus();
    }

}
