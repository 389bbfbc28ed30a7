/*
 * Registers the app instance with the server once and reports the outcome to a caller-supplied
 * ResultReceiver. processAppInstance first checks the stored registration config. If both an
 * application id and a token are present it reports success at once; otherwise it runs a fresh
 * registration task, built from the injected request builder, and waits for its result. On a
 * successful response, any server config is applied and the id and token are saved. Then the
 * receiver is notified, a success broadcast is sent and an analytics event is fired, in that
 * order. Every failure path reports RESULT_CODE_FAILURE with a TapPointError under
 * EXTRA_TAPPOINT_ERROR.
 */
package com.dorromex.tappointauth.application;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.tappointauth.TpEventWrapper;
import com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask;
import com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder;
import com.dorromex.tappointauth.connect.AsyncTaskResult;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequestDetailContainer;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.IntentActionBuilder;
import com.dorromex.utility.Parameter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Provider;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationProcessor {
    /**
     * Passed to IntentActionBuilder together with the context to form the action of the broadcast
     * sent on success.
     */
    public static final String ACTION_SUFFIX_APPLICATION_REGISTERED_SUCCESS = ".dorromex.sdk.tappointauth.APPLICATION_REGISTERED_SUCCESS";

    public static final String EXTRA_TAPPOINT_ERROR = "error";
    private static final String JSON_NAME_ERROR = "error";
    private static final String JSON_NAME_CONFIG = "config";
    private static final String JSON_NAME_DATA = "data";
    private static final String JSON_NAME_ID = "application_id";
    private static final String JSON_NAME_TOKEN = "application_token";

    private static final String ANALYTICS_REGISTRATION_EVENT_NAME = "Application Registered";

    /**
     * Codes passed to ResultReceiver.send: 1 for success, 2 for failure; success bundles carry no
     * extras.
     */
    public static final int RESULT_CODE_FAILURE = 2;
    public static final int RESULT_CODE_SUCCESS = 1;

    @Inject
    ApplicationRequestDetailBuilder mDetailBuilder;

    @Inject
    Provider<ApplicationRegistrationAsyncTask> mTaskProvider;

    @Inject
    Context mContext;

    @Inject
    TpEventWrapper mAnalyticsTracker;

    private ResultReceiver mCallbackReceiver;

    /**
     * Replaced on every processAppInstance call and kept so that cancel can reach the most recent
     * task.
     */
    protected ApplicationRegistrationAsyncTask mTask;

    private ConfigManager mConfigManager;

    public ApplicationProcessor() {
        // Injection must happen before getConfigManager, because the default getConfigManager
        // reads the injected mContext.
        ObjectGraphRepository.getInstance().get(9931).inject(this);
        mConfigManager = getConfigManager();
    }

    public void processAppInstance(ResultReceiver receiver){
        Parameter.isNotNull(receiver, "Callback receiver must not be null");

        mCallbackReceiver = receiver;

        // A new task is taken from the provider on each call because an AsyncTask instance can be
        // executed only once.
        mTask = mTaskProvider.get();

        // Check if we are already registered
        String applicationId = mConfigManager.getRegistrationConfig().getApplicationId();
        // Both token and id must be non-null to skip the network; if either is missing,
        // registration runs again.
        if (mConfigManager.getRegistrationConfig().getApplicationToken() != null && applicationId != null){
            mCallbackReceiver.send(RESULT_CODE_SUCCESS, new Bundle());
            sendSuccessBroadcast();
        } else {
            executeAsyncTask();
        }
    }

    public void cancel(){
        // Only a task that has not finished is cancelled; cancel(true) also interrupts its
        // background thread if it is running.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED){
            mTask.cancel(true);
        }
    }

    private void executeAsyncTask() {
        try {
            // get() blocks the calling thread until the background post completes, so the receiver
            // has been told the result before this method returns; a cancel from another thread
            // surfaces here as CancellationException.
            AsyncTaskResult<String> result = mTask.execute(mDetailBuilder.create()).get();
            Exception errorCause = result.getError();

            // The task reports HTTP failures through the result's error instead of throwing, so
            // they are handled here rather than in the catch blocks.
            if (errorCause != null){
                processHttpException(errorCause);
            } else {
                processResponse(result.getResult());
            }
        } catch (InterruptedException e) {
            sendErrorResponse("AsyncTask failed with exception: " + e.getMessage());
        } catch (ExecutionException e) {
            sendErrorResponse("AsyncTask failed with exception: " + e.getMessage());
        } catch (CancellationException e) {
            sendErrorResponse("AsyncTask was cancelled");
        }
    }

    private void processHttpException(Exception errorCause) {
        // The task stores only HttpRequesterException as an error, and this cast depends on that.
        HttpRequesterException exception = (HttpRequesterException) errorCause;

        // Pass on the response code carried by the exception
        TapPointError error = new TapPointError(exception.getMessage(),
                null, exception.getErrorResponseCode());
        Bundle result = new Bundle();
        result.putParcelable(EXTRA_TAPPOINT_ERROR, error);
        mCallbackReceiver.send(RESULT_CODE_FAILURE, result);
    }

    private void processResponse(String result) {
        try {
            JSONObject resultObject = new JSONObject(result);
            String errorString = null;

            Bundle data = new Bundle();

            // A top-level error key takes precedence over any data; its string becomes the failure
            // message with response code 0.
            if (resultObject.has(JSON_NAME_ERROR)){
                errorString = resultObject.getString(JSON_NAME_ERROR);
                sendErrorResponse(errorString);
            } else {
                // getJSONObject and getString throw JSONException when data, application_id or
                // application_token is missing, which ends in the parsing-error failure below.
                JSONObject dataObject = resultObject.getJSONObject(JSON_NAME_DATA);
                // Config is applied before the id and token are read, so a response that has
                // config but no id still updates the config before it fails.
                processConfig(dataObject);
                String applicationId = dataObject.getString(JSON_NAME_ID);
                String applicationToken = dataObject.getString(JSON_NAME_TOKEN);


                // The id and token are committed before the receiver is notified, so a later
                // processAppInstance call takes the already-registered path.
                mConfigManager.getRegistrationConfigEditor()
                        .setApplicationId(applicationId)
                        .setApplicationToken(applicationToken)
                        .commit();

                mCallbackReceiver.send(RESULT_CODE_SUCCESS, data);
                sendSuccessBroadcast();
                sendApplicationRegisteredEvent();
            }

        } catch (JSONException e) {
            sendErrorResponse("Error parsing JSON string " + result);
        }
    }

    private void processConfig(JSONObject dataObject) {
        // optJSONObject yields null both when the key is missing and when its value is not a JSON
        // object.
        JSONObject configObject = dataObject.optJSONObject(JSON_NAME_CONFIG);

        // The config object may be absent from the response
        if (configObject != null){
            mConfigManager.updateConfigFromResponse(configObject);
        }
    }

    private void sendApplicationRegisteredEvent() {
        mAnalyticsTracker.sendApplicationRegistrationEvent(mContext, ANALYTICS_REGISTRATION_EVENT_NAME);
    }

    private void sendErrorResponse(String errorMessage) {
        Bundle result;
        // Non-HTTP failures use response code 0, whereas processHttpException carries the code
        // from the exception.
        TapPointError error = new TapPointError(errorMessage, null, 0);

        result = new Bundle();
        result.putParcelable(EXTRA_TAPPOINT_ERROR, error);
        mCallbackReceiver.send(RESULT_CODE_FAILURE, result);
    }

    private void sendSuccessBroadcast() {
        String actionName = IntentActionBuilder.buildAction(mContext, ACTION_SUFFIX_APPLICATION_REGISTERED_SUCCESS);
        Intent intent = new Intent(actionName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Protected so that a subclass can supply another ConfigManager; it is called from the
     * constructor only after injection.
     */
    protected ConfigManager getConfigManager(){
        return Config.getConfigManager(mContext);
    }
}
