/*
 * Builds the three auth modules (application registration, consumer registration and auth state)
 * from one executor, context and initialiser given at construction. Each getter makes new module
 * and helper instances on every call, so the modules share only the constructor's objects and
 * whatever Config.getConfigManager returns for the context.
 */
package com.dorromex.tappoint.internal.auth.module;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.internal.component.ConsumerAuthFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.tappoint.internal.component.TpAuthFactory;
import com.dorromex.tappoint.internal.util.ConnectivityUtil;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;

public class AuthModuleFactory {

    private Context mContext;
    private Executor mExecutor;
    private Initialiser mInitialiser;

    /**
     * Creates a new instance of this class.
     *
     * @param executor executor
     * @param context app's context
     * @param initialiser initialiser
     */
    public AuthModuleFactory(Executor executor, Context context, Initialiser initialiser) {

        Parameter.isNotNull(executor, "Parameter executor must not be null.");
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");

        mExecutor = executor;
        mContext = context;
        mInitialiser = initialiser;
    }

    /**
     * The registration module gets the shared executor and a config manager so a successful
     * registration can save the app name.
     */
    public ApplicationRegistrationModule getAppRegistrationModule() {
        return new ApplicationRegistrationModuleImpl(mContext, getTpAuthFactory(), mExecutor, getErrorInterpreter(), getConnectivityUtil(), getConfigManager());
    }

    public ConsumerRegistrationModule getConsumerRegistrationModule() {
        // No executor is passed here; the consumer module starts its controller with execute
        // rather than on this factory's executor.
        return new ConsumerRegistrationModuleImpl(mContext, getConsumerAuthFactory(), getConnectivityUtil());
    }

    public AuthStateModule getAuthStateModule() {
        // The same initialiser goes to the auth state module so it can initialise TpAuth once an
        // authenticated state is loaded.
        return new AuthStateModuleImpl(getAuthAsyncTaskFactory(), mExecutor, getAuthStateChecker(), mInitialiser, mContext);
    }

    private ApplicationRegistrationErrorInterpreter getErrorInterpreter() {
        return new ApplicationRegistrationErrorInterpreter();
    }

    private ConsumerAuthFactory getConsumerAuthFactory() {
        return new ConsumerAuthFactory(mInitialiser);
    }

    private TpAuthFactory getTpAuthFactory() {
        return new TpAuthFactory(mInitialiser);
    }

    private AuthStateChecker getAuthStateChecker() {
        ConfigManager configManager = getConfigManager();
        return new AuthStateChecker(configManager);
    }

    private AuthAsyncTaskFactory getAuthAsyncTaskFactory() {
        return new AuthAsyncTaskFactory();
    }

    private ConnectivityUtil getConnectivityUtil() {
        return new ConnectivityUtil();
    }

    /**
     * Looked up from the context on each call rather than cached in a field.
     */
    private ConfigManager getConfigManager() {
        return Config.getConfigManager(mContext);
    }
}
