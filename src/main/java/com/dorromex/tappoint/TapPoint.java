package com.dorromex.tappoint;

import android.content.Context;

import com.dorromex.reporting.logger.Logger;

/**
 * Entry point into the TapPoint SDK, this class provides access to the TapPointManager.
 */
public class TapPoint
{
	private static TapPointManager sTapPointManagerImpl;

	private TapPoint ()
	{
		//Utility Class
	}

	/**
	 * Provides access to the {@link TapPointManager} Singleton.
	 *
	 * @param context external context used to initialise various components and resources.
	 * @return the manager object.
	 */
	public static TapPointManager getTapPointManager ( final Context context )
	{
		// Locking on TapPointManager.class makes concurrent first calls create one instance. The
		// context is used only on the first call; later contexts are ignored.
		synchronized ( TapPointManager.class )
		{
			if ( sTapPointManagerImpl == null )
			{
				sTapPointManagerImpl = new TapPointManagerImpl( context );
			}
		}
		// This runs on every call, outside the lock.
		Logger.createLogger( context );
		return sTapPointManagerImpl;
	}
}
