/*
 * Registers an anonymous consumer for a named application when the network is available. It asks a
 * consumer auth controller to run request code 2 and listens for the answer with a per-call result
 * receiver. The receiver maps the controller's result code to a success callback or an ApiError on
 * the main thread. Without a network the listener is failed immediately with NO_INTERNET.
 */
package com.dorromex.tappoint.internal.auth.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.dorromex.consumerauth.async.AsyncConsumerController;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.internal.component.ConsumerAuthFactory;
import com.dorromex.tappoint.internal.util.ConnectivityUtil;
import com.dorromex.utility.Parameter;

/**
 * Default implementation of {@link ConsumerRegistrationModule}.
 *
 */
class ConsumerRegistrationModuleImpl implements ConsumerRegistrationModule {

    private Context mContext;
    private ConsumerAuthFactory mConsumerAuthFactory;
    private ConnectivityUtil mConnectivityUtil;

    /**
     * Creates a new instance of this class.
     *
     * @param context app's context
     * @param consumerAuthFactory consumer auth factory
     * @param connectivityUtil connectivity utility
     */
    public ConsumerRegistrationModuleImpl(Context context, ConsumerAuthFactory consumerAuthFactory, ConnectivityUtil connectivityUtil) {

        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(consumerAuthFactory, "Parameter consumerAuthFactory must not be null.");
        Parameter.isNotNull(connectivityUtil, "Parameter connectivityUtil must not be null.");

        mContext = context;
        mConsumerAuthFactory = consumerAuthFactory;
        mConnectivityUtil = connectivityUtil;
    }

    @Override
    public void registerAnonymousConsumer(String applicationName, ConsumerRegistrationListener consumerRegistrationListener) {

        Parameter.isNotNullOrEmpty(applicationName, "Parameter applicationName must not be null or empty.");
        Parameter.isNotNull(consumerRegistrationListener, "Parameter listener must not be null.");

        if(mConnectivityUtil.isNetworkAvailable(mContext)) {
            // The receiver is handed to the factory with the listener, so the controller reports
            // straight to it and this module keeps no per-request state.
            AsyncConsumerController consumerController = mConsumerAuthFactory.getAsyncConsumerController(mContext, applicationName, new ConsumerRegistrationReceiver(consumerRegistrationListener));
            // Request code 2 asks the controller to register an anonymous consumer
            executeConsumerController(consumerController, 2);
        }
        else {
            // This failure is delivered synchronously on the caller's thread, unlike the
            // receiver's callbacks.
            consumerRegistrationListener.onConsumerRegistrationFailure(ApiError.NO_INTERNET);
        }
    }

    /**
     * Package-private so the way the controller is started can be replaced within the package; the
     * request code is boxed to Integer for execute.
     */
    void executeConsumerController(AsyncConsumerController consumerController, int request) {
        consumerController.execute(Integer.valueOf(request));
    }

    /**
     * Receives the response from the {@link AsyncConsumerController} when it has finished
     * trying to register the consumer with TapPoint.
     */
    static class ConsumerRegistrationReceiver extends ResultReceiver {

        private ConsumerRegistrationListener mListener;

        public ConsumerRegistrationReceiver(ConsumerRegistrationListener listener) {
            // The main-looper handler makes onReceiveResult, and so every listener callback, run
            // on the main thread.
            super(new Handler(Looper.getMainLooper()));

            Parameter.isNotNull(listener, "Parameter listener must not be null.");

            mListener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // 1 signals success, 4 an invalid server response
            if (resultCode == 1) {
                mListener.onConsumerRegistrationSuccess();
            }
            else if (resultCode == 4) {
                mListener.onConsumerRegistrationFailure(ApiError.INVALID_SERVER_RESPONSE);
            }
            else {
                // Any other code, including ones this class does not name, becomes
                // UNEXPECTED_INTERNAL_ERROR. resultData is never read, so error details in the
                // bundle are not passed on.
                mListener.onConsumerRegistrationFailure(ApiError.UNEXPECTED_INTERNAL_ERROR);
            }
        }
    }
}
