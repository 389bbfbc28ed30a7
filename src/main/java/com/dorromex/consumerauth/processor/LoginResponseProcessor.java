/*
 * Handles a login response by delegating parsing, storage and the receiver callback to
 * ConsumerResultProcessor, then reports a login event only when a consumer id came back.
 */
package com.dorromex.consumerauth.processor;

import android.os.ResultReceiver;

import com.dorromex.consumerauth.ConsumerEventWrapper;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

public class LoginResponseProcessor extends AbstractProcessor {

    @Inject
    ConsumerEventWrapper mConsumerEventWrapper;
    @Inject
    ConsumerResultProcessor mConsumerResultProcessor;

    @Override
    public void process(String response, ResultReceiver receiver) {

        Parameter.isNotNull(receiver, "ResultReceiver must not be null");

        String account = mConsumerResultProcessor.process(response, receiver);

        // The id is null in every non-success state, so failures never report a login.
        if (account != null) {
            mConsumerEventWrapper.reportLoginEvent();
        }

    }
}
