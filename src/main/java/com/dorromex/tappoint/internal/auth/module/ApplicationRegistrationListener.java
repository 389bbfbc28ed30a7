package com.dorromex.tappoint.internal.auth.module;

import com.dorromex.tappoint.error.ApiError;

/**
 * Listener that receives callbacks during the process of registering
 * an application with TapPoint.
 *
 */
public interface ApplicationRegistrationListener {
    /**
     * Callback received when application registration was successful.
     */
    void onApplicationRegistrationSuccess();

    /**
     * Callback received when application registration fails.
     *
     * @param error failure reason
     */
    void onApplicationRegistrationFailure(ApiError error);
}
