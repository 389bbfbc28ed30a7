/*
 * Handles a logout response by clearing the stored consumer id and reporting success; the response
 * text is only logged.
 */
package com.dorromex.consumerauth.processor;

import android.os.ResultReceiver;
import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

public class LogoutResponseProcessor extends AbstractProcessor {

    private static final String TAG = LogoutResponseProcessor.class.getSimpleName();

    @Inject
    ConfigManager mConfigManager;

    @Override
    public void process(String response, ResultReceiver receiver) {

        Parameter.isNotNull(response, "Response string must not be null");
        Parameter.isNotNull(receiver, "ResultReceiver must not be null");

        Log.d(TAG, "Received response: " + response);

        mConfigManager.getRegistrationConfigEditor().setConsumerId(null).commit();
        // Result data is null here, unlike the other processors, so receivers must not assume a
        // bundle.
        receiver.send(AbstractProcessor.STATE_SUCCESS, null);
    }
}
