package com.dorromex.tappoint.internal.auth.module;

import com.dorromex.config.AuthDetails;

/**
 * Listener that receives callbacks when this application's
 * authentication state has been loaded.
 *
 */
public interface AuthStateListener {
    /**
     * Callback that indicates the current authentication state.
     *
     * @param details current state
     */
    void onAuthenticationStateLoaded(AuthDetails details);
}
