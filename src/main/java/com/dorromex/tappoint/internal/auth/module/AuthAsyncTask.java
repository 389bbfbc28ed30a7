package com.dorromex.tappoint.internal.auth.module;

import android.os.AsyncTask;

import com.dorromex.config.AuthDetails;
import com.dorromex.utility.Parameter;

/**
 * This {@link AsyncTask} will load a {@link AuthDetails}
 * on a background thread.
 *
 */
public class AuthAsyncTask extends AsyncTask<String, Void, AuthDetails> {

    private final AuthStateChecker mStateUtil;
    private AuthStateListener mListener;

    /**
     * Creates a new instance of this class.
     *
     * @param stateUtil state utilities
     * @param listener listener
     */
    public AuthAsyncTask(AuthStateChecker stateUtil, AuthStateListener listener) {
        Parameter.isNotNull(stateUtil, "Parameter stateUtil must not be null.");
        Parameter.isNotNull(listener, "Parameter listener must not be null.");

        mStateUtil = stateUtil;
        mListener = listener;
    }

    @Override
    protected AuthDetails doInBackground(String... params) {
        AuthDetails details;

        // A null or empty array, or a null first element, falls back to the name-independent
        // check; a single null name passed by the caller arrives as a one-element array holding
        // null.
        if((params != null)
            && (params.length > 0)
            && (params[0] != null)) {

            details = mStateUtil.getAuthDetailsForAppName(params[0]);
        }
        else {
            details = mStateUtil.getAuthDetails();
        }

        return details;
    }

    @Override
    protected void onPostExecute(AuthDetails details) {
        super.onPostExecute(details);

        // Runs on the main thread; the listener is held strongly, so unlike DataLoaderAsyncTask it
        // is not dropped while the task is pending.
        mListener.onAuthenticationStateLoaded(details);
    }
}
