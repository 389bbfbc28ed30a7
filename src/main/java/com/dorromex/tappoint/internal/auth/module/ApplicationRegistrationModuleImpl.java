/*
 * Registers an application name with TapPoint. It first checks network availability, then hands an
 * AsyncApplicationProcessor from the auth factory to the shared executor, together with a receiver
 * built for this one request. The receiver gets the processor's result on the main thread, saves
 * the app name through the config manager on success, and turns any failure into an ApiError for
 * the caller's listener. Without a network the listener is failed at once and no processor or
 * receiver is created.
 */
package com.dorromex.tappoint.internal.auth.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.internal.component.AsyncApplicationProcessor;
import com.dorromex.tappoint.internal.component.TpAuthFactory;
import com.dorromex.tappoint.internal.util.ConnectivityUtil;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;

/**
 * Default implementation of {@link ApplicationRegistrationModule}.
 *
 */
class ApplicationRegistrationModuleImpl implements ApplicationRegistrationModule {

    /**
     * Collaborators are fixed at construction and shared by every registerApplication call;
     * per-request state lives only in the receiver.
     */
    private Context mContext;
    private TpAuthFactory mAuthFactory;
    private Executor mExecutor;
    private ApplicationRegistrationErrorInterpreter mErrorInterpreter;
    private ConnectivityUtil mConnectivityUtil;
    private ConfigManager mConfigManager;

    /**
     * Creates a new instance of this class.
     *
     * @param context app's context
     * @param authFactory authentication factory
     * @param executor executor
     * @param errorInterpreter error interpreter
     * @param connectivityUtils connectivity utilities
     * @param configManager configuration manager
     */
    ApplicationRegistrationModuleImpl(Context context,
                                     TpAuthFactory authFactory,
                                     Executor executor,
                                     ApplicationRegistrationErrorInterpreter errorInterpreter,
                                     ConnectivityUtil connectivityUtils,
                                     ConfigManager configManager) {

        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(authFactory, "Parameter authFactory must not be null.");
        Parameter.isNotNull(executor, "Parameter executor must not be null.");
        Parameter.isNotNull(errorInterpreter, "Parameter errorInterpreter must not be null.");
        Parameter.isNotNull(connectivityUtils, "Parameter connectivityUtil must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");

        mErrorInterpreter = errorInterpreter;
        mContext = context;
        mAuthFactory = authFactory;
        mExecutor = executor;
        mConnectivityUtil = connectivityUtils;
        mConfigManager = configManager;
    }

    @Override
    public void registerApplication(String applicationName, ApplicationRegistrationListener registrationListener) {

        Parameter.isNotNullOrEmpty(applicationName, "Parameter applicationName must not be null or empty.");
        Parameter.isNotNull(registrationListener, "Parameter listener must not be null.");

        // The offline branch calls the listener synchronously on the caller's thread before
        // registerApplication returns, while the online branch reports later on the main thread
        // through the receiver.
        if(mConnectivityUtil.isNetworkAvailable(mContext)) {
            AsyncApplicationProcessor task = mAuthFactory.getAsyncApplicationProcessor(mContext, applicationName);
            // A new receiver is built per call so each request carries its own listener and the
            // app name it will save on success.
            ApplicationRegistrationReceiver receiver = new ApplicationRegistrationReceiver(registrationListener, mConfigManager, mErrorInterpreter, applicationName);

            executeTask(task, receiver);
        }
        else {
            registrationListener.onApplicationRegistrationFailure(ApiError.NO_INTERNET);
        }
    }

    /**
     * Kept as an overridable method so a subclass can change how the processor is started; the
     * default runs it on the executor given to the constructor.
     */
    protected void executeTask(AsyncApplicationProcessor processor, ApplicationRegistrationReceiver receiver) {
        processor.executeOnExecutor(mExecutor, receiver);
    }

    /**
     * Receives the response from {@link AsyncApplicationProcessor} when it has finished
     * trying to register the app with TapPoint.
     */
    static class ApplicationRegistrationReceiver extends ResultReceiver {

        private ApplicationRegistrationListener mRegistrationListener;
        private ConfigManager mConfigManager;
        private ApplicationRegistrationErrorInterpreter mAppRegErrorInterpreter;
        private String mAppNameForRegistration;
        
        ApplicationRegistrationReceiver(ApplicationRegistrationListener registrationListener, ConfigManager configManager, ApplicationRegistrationErrorInterpreter errorInterpreter, String appNameForRegistration) {
            // Binding the handler to the main looper makes onReceiveResult run on the main thread,
            // so listener callbacks arrive there whatever thread the processor reports from.
            super(new Handler(Looper.getMainLooper()));
            
            Parameter.isNotNull(registrationListener, "Parameter registrationListener must not be null.");
            Parameter.isNotNull(configManager, "Parameter configManager must not be null.");
            Parameter.isNotNull(errorInterpreter, "Parameter errorInterpreter must not be null.");
            Parameter.isNotNull(appNameForRegistration, "Parameter appNameForRegistration must not be null.");
            
            mConfigManager = configManager;
            mRegistrationListener = registrationListener;
            mAppRegErrorInterpreter = errorInterpreter;
            mAppNameForRegistration = appNameForRegistration;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Result code 1 signals a successful registration
            if (resultCode == 1) {
                // The name is saved before the success callback so a listener that reads the
                // registration config on success already sees the newly registered name.
                saveAppName();
                mRegistrationListener.onApplicationRegistrationSuccess();
            }
            else if ((resultData != null) && (resultData.containsKey("error"))) {
                TapPointError error = resultData.getParcelable("error");
                ApiError interpretedError = mAppRegErrorInterpreter.interpret(error);

                mRegistrationListener.onApplicationRegistrationFailure(interpretedError);
            }
            else {
                // Any non-success code without an error bundle still reaches the listener, so each
                // result produces exactly one callback.
                mRegistrationListener.onApplicationRegistrationFailure(ApiError.UNEXPECTED_INTERNAL_ERROR);
            }
        }
        
        private void saveAppName() {
            mConfigManager
                .getRegistrationConfigEditor()
                .setApplicationName(mAppNameForRegistration)
                .commit();
        }
    }
}
