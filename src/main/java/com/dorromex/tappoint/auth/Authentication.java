/*
 * Builds the AuthManager that the SDK shares, once per process. The first call builds an
 * AuthManagerImpl from the auth modules of an AuthModuleFactory, a geo module and the config
 * manager. The AuthModuleFactory is given a shared single-thread executor and a component
 * initialiser. Later calls return that same instance, whatever context they pass.
 */
package com.dorromex.tappoint.auth;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappoint.internal.auth.module.AuthModuleFactory;
import com.dorromex.tappoint.internal.component.ComponentModuleFactory;
import com.dorromex.tappoint.internal.geo.module.GeoModuleFactory;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Authentication
{
	/**
	 * A single-thread executor runs the tasks handed to it one at a time, in the order they were
	 * submitted.
	 */
	private final static Executor AUTHENTICATION_EXECUTOR = Executors.newSingleThreadExecutor();
	private final static ComponentModuleFactory COMPONENT_MODULE_FACTORY = new ComponentModuleFactory();

	private static AuthManager sAuthManager;

	private Authentication ()
	{
		// Utility Class.
	}

	/**
	 * Retrieves the singleton AuthManager instance.
	 *
	 * @param context required for certain operations (i.e. persistent storage).
	 * @return {@link AuthManager} instance.
	 */
	public static AuthManager getAuthManager ( final Context context )
	{
		Parameter.isNotNull( context, "Parameter context must not be null." );
		// Runs on every call, outside the lock, before the singleton check.
		Logger.createLogger( context );

		synchronized ( Authentication.class )
		{
			if ( sAuthManager == null )
			{
				// The long-lived modules are built on the application context, so the singleton
				// does not keep a reference to the caller's context.
				final Context applicationContext = context.getApplicationContext();

				final AuthModuleFactory authFactory = new AuthModuleFactory( AUTHENTICATION_EXECUTOR,
																					 applicationContext,
																					 COMPONENT_MODULE_FACTORY.getInitialiser( applicationContext ) );
				final GeoModuleFactory geoFactory = new GeoModuleFactory( applicationContext );

				sAuthManager = new AuthManagerImpl(
														  authFactory.getAuthStateModule(),
														  authFactory.getAppRegistrationModule(),
														  authFactory.getConsumerRegistrationModule(),
														  geoFactory.getGeoModule(),
														  Config.getConfigManager( context )
				);
			}
		}
		// Read outside the lock. Once assigned, the field is never cleared in this class.
		return sAuthManager;
	}
}
