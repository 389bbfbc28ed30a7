package com.dorromex.config.internal;

import com.dorromex.tappoint.model.ConsentStatus;

/** Manages queuing sending the status of user consent. */
public interface ConsentManager {

    /**
     * Gets the current queued status.
     * @return The queued consent status.
     */
    ConsentStatus getQueuedConsentStatus();

    /** Sends the queued consent status to the cloud. */
    void sendQueuedConsentStatus();

    /** Queues and sends the consent status. */
    void send(final ConsentStatus consentStatus);
}
