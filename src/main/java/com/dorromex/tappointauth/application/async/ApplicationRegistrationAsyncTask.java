/*
 * Performs the registration POST off the main thread and returns either the response body or the
 * HTTP failure, each wrapped in one AsyncTaskResult.
 */
package com.dorromex.tappointauth.application.async;

import android.os.AsyncTask;

import com.dorromex.tappointauth.connect.AsyncTaskResult;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequestDetailContainer;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import javax.inject.Inject;

public class ApplicationRegistrationAsyncTask extends AsyncTask<RequestDetailContainer, Void, AsyncTaskResult<String>> {
    @Inject
    RequesterWrapper mConnection;

    @Override
    protected AsyncTaskResult<String> doInBackground(RequestDetailContainer... containers) {
        AsyncTaskResult result;

        try{
            // Only the first container is read; its URI and parameter map go to the injected
            // requester.
            String response = mConnection.post(containers[0].getUri(), containers[0].getParameters());
            result = new AsyncTaskResult<String>(response);
        }catch (HttpRequesterException e){
            // HttpRequesterException is captured in the result rather than thrown, so the caller
            // checks getError; any other exception escapes doInBackground.
            result = new AsyncTaskResult<String>(e);
        }
        return result;
    }
}
