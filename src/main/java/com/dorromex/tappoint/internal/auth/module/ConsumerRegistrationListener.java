package com.dorromex.tappoint.internal.auth.module;

import com.dorromex.tappoint.error.ApiError;

/**
 * Listener that receives callbacks during the process of registering
 * a consumer with TapPoint.
 *
 */
public interface ConsumerRegistrationListener {
    /**
     * Callback received when consumer registration was successful.
     */
    void onConsumerRegistrationSuccess();

    /**
     * Callback received when consumer registration fails.
     *
     * @param error failure reason
     */
    void onConsumerRegistrationFailure(ApiError error);
}
