package com.dorromex.tappoint;

import com.dorromex.tappoint.error.ApiError;

/**
 * The Listener with error callbacks so external clients know if there is a failure that needs to be handled.
 */
public interface TapPointListener
{
	/**
	 * Unsuccessful SDK initialisation.
	 *
	 * @param apiError error information
	 */
	void onFailure ( final ApiError apiError );
}
