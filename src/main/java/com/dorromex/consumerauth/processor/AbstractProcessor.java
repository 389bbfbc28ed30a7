/*
 * Base for processors that turn a server response into a numeric state and a Bundle sent through a
 * ResultReceiver. Subclasses handle responses in process, while processFailure maps a thrown
 * exception to an error state with a TapPointError stored under the error key.
 */
package com.dorromex.consumerauth.processor;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.TapPointError;

import org.json.JSONException;

public abstract class AbstractProcessor {
	
	public static final int STATE_SUCCESS				= 1;
	public static final int STATE_PARTIAL_SUCCESS		= 2;
	public static final int STATE_ERROR_SERVER			= 3;
	public static final int STATE_ERROR_PARSING			= 4;
    public static final String EXTRA_ERROR_DETAIL 		= "error";
	
	public abstract void process(String response, ResultReceiver receiver);

	public void processFailure(Exception exception, ResultReceiver receiver) {
		
		// Stays 0 with an empty bundle for any exception that is neither a JSONException nor an
		// HttpRequesterException.
		int state = 0;
		Bundle bundle = new Bundle();
		
		if (exception instanceof JSONException) {
            bundle.putParcelable(AbstractProcessor.EXTRA_ERROR_DETAIL, 
            		new TapPointError(exception.getMessage(), null, 0));
			state = AbstractProcessor.STATE_ERROR_PARSING;
		} else if (exception instanceof HttpRequesterException) {
            // Carries the HTTP error response code, while the parsing branch above passes 0
            // because it has none.
            bundle.putParcelable(AbstractProcessor.EXTRA_ERROR_DETAIL, 
            		new TapPointError(exception.getMessage(), null, ((HttpRequesterException) exception).getErrorResponseCode()));
			state = AbstractProcessor.STATE_ERROR_SERVER;
		}
		
        receiver.send(state, bundle);		
	}
}
