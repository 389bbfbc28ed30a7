/*
 * Handles a registration response through ConsumerResultProcessor, which parses, saves and
 * notifies the receiver, and reports a registration event only when a consumer id was returned.
 */
package com.dorromex.consumerauth.processor;

import android.os.ResultReceiver;

import com.dorromex.consumerauth.ConsumerEventWrapper;
import com.dorromex.utility.Parameter;

import javax.inject.Inject;

public class RegistrationResponseProcessor extends AbstractProcessor {

    @Inject
    ConsumerEventWrapper mConsumerEventWrapper;
    @Inject
    ConsumerResultProcessor mConsumerResultProcessor;

    @Override
    public void process(String response, ResultReceiver receiver) {

        Parameter.isNotNull(receiver, "ResultReceiver must not be null");

        String registration = mConsumerResultProcessor.process(response, receiver);
        // By this point the receiver has already been sent its state.
        if (registration != null) {
            mConsumerEventWrapper.reportRegistrationEvent();
        }
    }
}
