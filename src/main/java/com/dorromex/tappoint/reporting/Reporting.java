package com.dorromex.tappoint.reporting;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.internal.auth.module.AuthModuleFactory;
import com.dorromex.tappoint.internal.component.AnalyticsReportingLibraryFactory;
import com.dorromex.tappoint.internal.component.ComponentModuleFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.reporting.module.AnalyticsReportingModuleFactory;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Static class for retrieving the instantiated {@link ReportingManager} instance.
 */
public final class Reporting {

    /**
     * A single threaded executor, so that operations run on it are never executed in parallel.
     */
    private static final Executor REPORTING_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The {@link ComponentModuleFactory}: a base module factory providing the {@link Initialiser}.
     */
    private static final ComponentModuleFactory COMPONENT_MODULE_FACTORY = new ComponentModuleFactory();

    /**
     * Created on the first getReportingManager call and returned unchanged on every later call,
     * whatever context is passed then.
     */
    private static ReportingManager sReportingManager;

    // enforce non-instantiation
    private Reporting() {
    }

    /**
     * A public method for accessing the default concrete implementation of the
     * {@link ReportingManager} provided by the Reporting module.
     * <p/>
     * Note that this call creates a single instance of a {@link ReportingManager} for the
     * application in which it is called. This singular instance is a Singleton and therefore calling
     * this method when an instance has already been instantiated will always return the same
     * instance.
     *
     * @param context The application's context.
     * @return A {@link ReportingManager}, internally initialised with the provided context
     * @throws IllegalArgumentException when the provided context is null
     */
    public static synchronized ReportingManager getReportingManager(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        if (sReportingManager == null) {
            // The application context keeps the singleton from holding on to an Activity or other
            // short-lived context.
            Context applicationContext = context.getApplicationContext();

            // get initialiser instance
            Initialiser initialiser = COMPONENT_MODULE_FACTORY.getInitialiser(applicationContext);

            // create auth and reporting module factories with context and initialiser
            AuthModuleFactory authModuleFactory = new AuthModuleFactory(REPORTING_EXECUTOR, applicationContext, initialiser);
            AnalyticsReportingLibraryFactory libraryFactory = new AnalyticsReportingLibraryFactory(applicationContext, initialiser);
            // Shares the same initialiser as the auth and library factories, so all modules are
            // set up through one instance.
            AnalyticsReportingModuleFactory reportingModuleFactory = new AnalyticsReportingModuleFactory(libraryFactory, applicationContext, initialiser);
            ConfigManager configManager = Config.getConfigManager(context);

            sReportingManager = new AnalyticsReportingManagerImpl(
                    authModuleFactory.getAuthStateModule(),
                    reportingModuleFactory.getTriggerReportingEventBuilderModule(),
                    reportingModuleFactory.getReportingModule(),
                    configManager);
        }

        return sReportingManager;
    }

}
