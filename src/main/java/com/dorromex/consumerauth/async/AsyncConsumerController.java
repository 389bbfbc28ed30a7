/*
 * Runs one ConsumerController action off the calling thread as an AsyncTask. The constructor
 * stores the parameter map and ResultReceiver and injects the controller from the graph under key
 * 9930. The task is then executed with a single mode argument, and doInBackground dispatches it to
 * login, register or logout. Results reach the caller only through the ResultReceiver.
 */
package com.dorromex.consumerauth.async;

import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.dorromex.consumerauth.ConsumerController;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.utility.Parameter;

import java.util.Map;

import javax.inject.Inject;

public class AsyncConsumerController
    extends AsyncTask<Integer, Void, Void>
{

    /*==
    Attributes
    ==*/

    public static final int MODE_LOGIN = 1;
    public static final int MODE_REGISTER = 2;
    public static final int MODE_LOGOUT = 3;

    /*==
    Member Variables
    ==*/

    @Inject
    ConsumerController mProcessor;
    private Map<String, String> mParameters;
    private ResultReceiver mListener;

    /*==
    Constructors
    ==*/

    public AsyncConsumerController(Map<String, String> pParameters, ResultReceiver pListener)
    {
        // The map is required even for logout, which does not use it.
        Parameter.isNotNull(pParameters, "Parameter map must not be null");
        Parameter.isNotNull(pListener, "ResultReceiver must not be null");
        mParameters = pParameters;
        mListener = pListener;

        // mProcessor has no initializer, so this branch injects on construction, and the graph
        // under 9930 must already be registered.
        if (mProcessor == null)
        {
            //Requests the consumer graph and injects this task
            ObjectGraphRepository.getInstance()
                .get(9930)
                .inject(this);
        }
    }

    /*==
    Inherited Methods
    ==*/

    @Override
    protected Void doInBackground(Integer... params)
    {
        // Any call with other than exactly one argument, including none, is ignored and no request
        // is made.
        if (params != null && params.length == 1)
        {
            // A mode that matches none of the three cases does nothing.
            switch (params[0])
            {
                case AsyncConsumerController.MODE_LOGIN:
                    mProcessor.login(mParameters, mListener);
                    break;
                case AsyncConsumerController.MODE_REGISTER:
                    mProcessor.register(mParameters, mListener);
                    break;
                case AsyncConsumerController.MODE_LOGOUT:
                    mProcessor.logout(mListener);
                    break;
            }
        }
        // The task's result type is Void, so the return value is always null and the outcome
        // reaches callers only through mListener.
        return null;
    }

}
