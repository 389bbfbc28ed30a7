/*
 * Loads the app's authentication state off the caller's thread by running an AuthAsyncTask on the
 * shared executor, then forwards the result to the caller's listener. Every listener is wrapped
 * first. When the loaded state is AUTHENTICATED and TpAuth is not yet initialised, the wrapper
 * initialises TpAuth with the stored app name before the caller is told.
 */
package com.dorromex.tappoint.internal.auth.module;

import android.content.Context;

import com.dorromex.config.AuthDetails;
import com.dorromex.tappoint.internal.component.InitialisationChecker;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;

class AuthStateModuleImpl implements AuthStateModule {

    private Executor mExecutor;
    private AuthStateChecker mAuthStateChecker;
    private AuthAsyncTaskFactory mAuthenticationAsyncFactory;
    private Initialiser mInitialiser;
    private Context mContext;

    /**
     * Creates a new instance of this class.
     *
     * @param factory factory that creates authentication tasks.
     * @param executor executor
     * @param stateChecker state checker
     * @param initialiser initialiser
     * @param context app's context
     */
    public AuthStateModuleImpl(AuthAsyncTaskFactory factory, Executor executor, AuthStateChecker stateChecker,
                                Initialiser initialiser, Context context) {

        Parameter.isNotNull(factory, "Parameter factory must not be null.");
        Parameter.isNotNull(executor, "Parameter executor must not be null.");
        Parameter.isNotNull(stateChecker, "Parameter stateChecker must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");

        mContext = context;
        mInitialiser = initialiser;
        mAuthenticationAsyncFactory = factory;
        mExecutor = executor;
        mAuthStateChecker = stateChecker;
    }

    @Override
    public void getAuthState(String applicationName, AuthStateListener listener) {
        // Passing the name makes the task compare it with the registered name, so a differing
        // stored name yields AUTHENTICATED_WITH_DIFFERENT_APP_NAME.
        AuthAsyncTask task = mAuthenticationAsyncFactory.createAuthenticationTask(mAuthStateChecker, new InitialisingAuthListener(mContext, mInitialiser, listener));
        executeTask(task, applicationName);
    }

    @Override
    public void getAuthState(AuthStateListener listener) {
        AuthAsyncTask task = mAuthenticationAsyncFactory.createAuthenticationTask(mAuthStateChecker, new InitialisingAuthListener(mContext, mInitialiser, listener));
        // The null is passed as the single task parameter. AuthAsyncTask treats a null first
        // parameter as no name, so getAuthState(null, listener) behaves the same as this overload.
        executeTask(task, null);
    }

    /**
     * The name becomes params[0] of doInBackground; the result comes back to the wrapper in
     * onPostExecute on the main thread.
     */
    protected void executeTask(AuthAsyncTask task, String applicationName) {
        task.executeOnExecutor(mExecutor, applicationName);
    }

    /**
     * This {@link AuthStateListener} will intercept the auth listener
     * callback so that it can initialise TpAuth before being
     * passed to the original listener.
     */
    static class InitialisingAuthListener implements AuthStateListener {

        private Context mContext;
        private Initialiser mInitialiser;
        private AuthStateListener mListener;

        InitialisingAuthListener(Context context, Initialiser initialiser, AuthStateListener listener) {

            Parameter.isNotNull(context, "Parameter context must not be null.");
            Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
            Parameter.isNotNull(listener, "Parameter listener must not be null.");

            mContext = context;
            mInitialiser = initialiser;
            mListener = listener;
        }

        @Override
        public void onAuthenticationStateLoaded(AuthDetails details) {

            // Only AUTHENTICATED triggers initialisation. NOT_AUTHENTICATED and
            // AUTHENTICATED_WITH_DIFFERENT_APP_NAME are forwarded untouched, and an already
            // initialised TpAuth is not initialised again.
            if (requiresInitialisation(details.getAuthState())) {
                mInitialiser.initialiseTpAuth(mContext, details.getAppName());
            }

            // Forwarded after initialisation so the caller's listener runs with TpAuth ready in
            // the authenticated case.
            mListener.onAuthenticationStateLoaded(details);
        }

        private boolean requiresInitialisation(AuthState authState) {
            return ((authState == AuthState.AUTHENTICATED)
                    && (!InitialisationChecker.isTpAuthInitialised()));
        }
    }
}
