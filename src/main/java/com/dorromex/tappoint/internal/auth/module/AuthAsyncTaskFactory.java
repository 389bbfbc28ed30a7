package com.dorromex.tappoint.internal.auth.module;

/**
 * Factory for constructing {@link AuthAsyncTask} instances.
 *
 */
public class AuthAsyncTaskFactory {
    /**
     * Creates an {@link AuthAsyncTask}.
     *
     * @param stateUtil state utilities
     * @param listener listener
     *
     * @return auth async task
     */
    public AuthAsyncTask createAuthenticationTask(AuthStateChecker stateUtil, AuthStateListener listener) {
        // Returns a new task on each call, because an AsyncTask can be executed only once.
        return new AuthAsyncTask(stateUtil, listener);
    }
}
