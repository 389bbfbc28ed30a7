package com.dorromex.tappoint.auth;

/**
 * Performs all of the behaviours required of authentication when registering into Tap Point as an application
 */
public interface AuthManager
{
	/**
	 * Authenticate and register with Tap Point.
	 *
	 * @param appName  the application name of this instance.
	 * @param listener used to notify feedback from the status of authentication
	 */
	void authenticate ( String appName, AuthListener listener );
}
