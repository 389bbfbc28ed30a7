/*
 * Builds asynchronous consumer controllers that report back through a ResultReceiver. Before
 * building one, it runs consumer-auth initialisation through the injected Initialiser with the
 * given context and app name, but only if InitialisationChecker says that has not happened yet.
 */
package com.dorromex.tappoint.internal.component;

import android.content.Context;
import android.os.ResultReceiver;

import com.dorromex.consumerauth.async.AsyncConsumerController;
import com.dorromex.utility.Parameter;

import java.util.HashMap;

public class ConsumerAuthFactory {

    private Initialiser mInitialiser;

    public ConsumerAuthFactory(Initialiser initialiser) {
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");

        mInitialiser = initialiser;
    }

    public AsyncConsumerController getAsyncConsumerController(final Context appContext, final String tpAppName, final ResultReceiver callbackReceiver) {
        Parameter.isNotNull(appContext, "Parameter appContext must not be null.");
        Parameter.isNotNullOrEmpty(tpAppName, "Parameter applicationName must not be null or empty.");
        Parameter.isNotNull(callbackReceiver, "Parameter listener must not be null.");

        // The arguments are checked before this step, so initialisation never runs with a null
        // context or an empty app name.
        if (!InitialisationChecker.isConsumerAuthInitialised()) {
            mInitialiser.initialiseConsumerAuth(appContext, tpAppName);
        }

        return createConsumerController(callbackReceiver);
    }

    /**
     * Each call creates a new controller with its own empty HashMap. Package-private so that a
     * subclass in this package can substitute the controller.
     */
    AsyncConsumerController createConsumerController(ResultReceiver callbackReceiver) {
        return new AsyncConsumerController(new HashMap<>(), callbackReceiver);
    }
}
