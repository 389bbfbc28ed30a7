/*
 * Runs the consumer login, registration and logout calls against the server. Each public action
 * builds a RequestDetailContainer with the injected ConsumerRequestDetailBuilder and hands it to
 * request. request posts the URI and JSON parameters through RequesterWrapper and passes the
 * response to that action's qualified AbstractProcessor, and HTTP and JSON failures go to the same
 * processor's processFailure instead. Results and errors reach the caller only through the
 * ResultReceiver. Fields are filled from the graph stored under key 9930, so that graph must exist
 * before construction.
 */
package com.dorromex.consumerauth;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.dorromex.config.ConfigManager;
import com.dorromex.consumerauth.dagger.annotation.Login;
import com.dorromex.consumerauth.dagger.annotation.Logout;
import com.dorromex.consumerauth.dagger.annotation.Register;
import com.dorromex.consumerauth.model.ConsumerRequestDetailBuilder;
import com.dorromex.consumerauth.processor.AbstractProcessor;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequestDetailContainer;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;

public class ConsumerController
{

    /*==
    Constants
    ==*/

    public static final String ACTION_NAME_CONSUMER_LOGOUT =
        ".CONSUMER_LOGOUT";

    /*==
    Member Variables
    ==*/

    @Login
    @Inject
    AbstractProcessor mLoginResponseProcessor;
    @Register
    @Inject
    AbstractProcessor mRegisterResponseProcessor;
    @Inject
    RequesterWrapper mRequester;
    @Inject
    Context mContext;
    @Inject
    ConsumerRequestDetailBuilder mBuilder;
    @Logout
    @Inject
    AbstractProcessor mLogoutResponseProcessor;
    @Inject
    ConfigManager configManager;

    /*==
    Constructors
    ==*/

    public ConsumerController()
    {
        // The fields have no initializers, so this branch runs on construction and injects all
        // fields from the graph that ConsumerComponent.initialise registered under 9930.
        if (mContext == null)
        {
            ObjectGraphRepository.getInstance()
                .get(9930)
                .inject(this);
        }
    }

    /*==
    Public Methods
    ==*/

    public String loadConsumer()
    {
        // Reads the consumer id from the registration config held by the injected ConfigManager;
        // no request is sent.
        return this.configManager.getRegistrationConfig()
            .getConsumerId();
    }

    /*=
    Private Methods
    ==*/

    private String getConsumerLogoutAction(Context context)
    {
        // Scopes the action to the app: for package a.b the action becomes a.b.CONSUMER_LOGOUT.
        return context.getPackageName() + ConsumerController.ACTION_NAME_CONSUMER_LOGOUT;
    }

    /**
     * Sends a post request to the server to attempt to log a
     * consumer in.
     *
     * @param pParameters Login parameters.
     * @param notifier Notifier of any errors.
     */
    public void login(Map<String, String> pParameters, ResultReceiver notifier)
    {
        // The builder turns the parameter map into a login container, and the login-qualified
        // processor handles whatever the post returns.
        request(
            mBuilder.createLoginRequestContainer(pParameters),
            mLoginResponseProcessor,
            notifier
        );
    }

    /**
     * Sends a post request to the server to attempt to register a
     * consumer.
     *
     * @param pParameters Registration parameters.
     * @param notifier Notifier of any errors.
     */
    public void register(Map<String, String> pParameters, ResultReceiver notifier)
    {
        request(
            mBuilder.createRegisterRequestContainer(pParameters),
            mRegisterResponseProcessor,
            notifier
        );
    }

    public void logout(ResultReceiver notifier)
    {
        // The broadcast goes out before the request and whatever its outcome, so receivers learn
        // of the logout even if the server call fails.
        sendConsumerLogoutBroadcast();
        request(
            mBuilder.createLogoutRequestContainer(),
            mLogoutResponseProcessor,
            notifier
        );
    }

    /**
     * Sends a broadcast containing Consumer Auth logout action.
     */
    private void sendConsumerLogoutBroadcast()
    {
        // Relies on the injected Context, both to build the action name and to send the broadcast.
        Intent intent = new Intent(getConsumerLogoutAction(mContext));
        mContext.sendBroadcast(intent);
    }

    /**
     * Shared path for all three actions; the post runs on the calling thread, and
     * AsyncConsumerController invokes the actions from doInBackground.
     */
    private void request(
        RequestDetailContainer requestDetails,
        AbstractProcessor processor,
        ResultReceiver notifier)
    {
        try
        {
            // getParametersAsJson can throw JSONException before anything is posted, and post can
            // throw HttpRequesterException; both are caught below, so either failure still reaches
            // notifier through processFailure.
            processor.process(
                mRequester.post(requestDetails.getUri(), requestDetails.getParametersAsJson()),
                notifier
            );
        }
        catch (HttpRequesterException httpException)
        {
            processor.processFailure(httpException, notifier);
        }
        catch (JSONException jsonException)
        {
            processor.processFailure(jsonException, notifier);
        }
    }

}
