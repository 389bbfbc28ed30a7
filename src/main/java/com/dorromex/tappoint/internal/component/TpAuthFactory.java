package com.dorromex.tappoint.internal.component;

import android.content.Context;

import com.dorromex.tappointauth.application.ApplicationProcessor;
import com.dorromex.utility.Parameter;

/**
 * Factory class to provide instances for interacting with the TP Auth Library.
 */
public class TpAuthFactory {

    private Initialiser mInitialisationModule;

    /**
     * Constructs an instance of the factory.
     *
     * @param initialiser Module used to initialise the TapPoint components.
     */
    public TpAuthFactory(Initialiser initialiser) {
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");

        mInitialisationModule = initialiser;
    }

    /**
     * Gets an instance of the asynchronous application processor, initialising TP Auth first if
     * needed.
     *
     * @param context Current application context.
     * @param applicationName The name of the application.
     *
     * @return An instance of the processor.
     */
    public AsyncApplicationProcessor getAsyncApplicationProcessor(Context context, String applicationName) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNullOrEmpty(applicationName,
                "Parameter applicationName must not be null or empty."
        );

        // TP Auth must be up before the processor is built. The initialiser also starts reporting
        // on the way if needed.
        if (!InitialisationChecker.isTpAuthInitialised()) {
            mInitialisationModule.initialiseTpAuth(context, applicationName);
        }

        // A new processor and async wrapper are created on every call, and nothing is cached.
        return new AsyncApplicationProcessor(createApplicationProcessor());
    }

    /**
     * Package-private creation point for the processor, so a subclass in the same package can
     * supply another instance.
     */
    ApplicationProcessor createApplicationProcessor() {
        return new ApplicationProcessor();
    }
}
