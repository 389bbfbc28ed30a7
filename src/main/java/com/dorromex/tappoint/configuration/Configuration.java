package com.dorromex.tappoint.configuration;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.utility.Parameter;

public final class Configuration
{

	private static ConfigurationManager sConfigurationManager;

	private Configuration ()
	{
		// Utility Class.
	}

	/**
	 * Retrieves the singleton Configuration instance, which is the entry point for the Configuration API.
	 *
	 * @param context required for certain operations (i.e. persistent storage).
	 * @return ConfigurationManager instance.
	 */
	public static ConfigurationManager getConfigurationManager ( final Context context )
	{
		Parameter.isNotNull( context, "Parameter context must not be null." );
		Logger.createLogger( context );

		// Only the first caller's context is used to build the singleton.
		synchronized ( Configuration.class )
		{
			if ( sConfigurationManager == null )
			{
				// The application context is passed, because the manager lives as long as the
				// process.
				sConfigurationManager = new ConfigurationManagerImpl( Config.getConfigManager( context.getApplicationContext() ) );
			}
		}
		return sConfigurationManager;
	}
}
