package com.dorromex.tappoint.auth;

import com.dorromex.tappoint.error.ApiError;

/**
 * Used to receive callbacks from the Authentication Manager on the status of authentication
 */
public interface AuthListener
{

	/** Authentication performed successfully. */
	void onAuthSuccess ();

	/** Authentication has failed with the provided error information */
	void onAuthFailure ( final ApiError apiError );
}
