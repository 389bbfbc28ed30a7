package com.dorromex.tappoint.internal.component;

import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.dorromex.tappointauth.application.ApplicationProcessor;
import com.dorromex.utility.Parameter;

/**
 * AsyncTask used to asynchronously call {@link ApplicationProcessor#processAppInstance(ResultReceiver)}
 */
public class AsyncApplicationProcessor extends AsyncTask<ResultReceiver, Void, Void> {

    private ApplicationProcessor mProcessor;

    /**
     * Creates a new instance which will use the provided {@link ApplicationProcessor}.
     */
    AsyncApplicationProcessor(ApplicationProcessor processor) {

        Parameter.isNotNull(processor, "Parameter processor must not be null.");
        mProcessor = processor;
    }

    /**
     * This callback is always called by the system on a background thread.
     */
    @Override
    protected Void doInBackground(ResultReceiver... params) {

        // Only the first receiver is used. A null or empty argument list, or a null first entry,
        // does nothing, and the task still completes with null.
        if (params != null && params.length > 0 && params[0] != null) {

            final ResultReceiver resultReceiver = params[0];
            mProcessor.processAppInstance(resultReceiver);
        }

        return null;
    }
}
