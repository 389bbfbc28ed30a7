package com.dorromex.tappoint.auth;

import com.dorromex.config.AuthDetails;
import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.internal.auth.module.ApplicationRegistrationListener;
import com.dorromex.tappoint.internal.auth.module.ApplicationRegistrationModule;
import com.dorromex.tappoint.internal.auth.module.AuthState;
import com.dorromex.tappoint.internal.auth.module.AuthStateListener;
import com.dorromex.tappoint.internal.auth.module.AuthStateModule;
import com.dorromex.tappoint.internal.auth.module.ConsumerRegistrationListener;
import com.dorromex.tappoint.internal.auth.module.ConsumerRegistrationModule;
import com.dorromex.tappoint.internal.geo.module.GeoModule;
import com.dorromex.utility.Parameter;

/**
 * This class runs the auth state check, then application registration, then consumer registration.
 * At most one run can be in progress at a time.
 */
class AuthManagerImpl implements AuthManager
{
	private final ConfigManager mConfigManager;
	private AuthStateModule mAuthState;
	private ApplicationRegistrationModule mAppRegModule;
	private ConsumerRegistrationModule mConsumerRegModule;
	private GeoModule mGeoModule;
	private boolean mIsAuthenticating;

	AuthManagerImpl ( final AuthStateModule authState,
					  final ApplicationRegistrationModule appReg,
					  final ConsumerRegistrationModule consumerReg,
					  final GeoModule geoModule,
					  final ConfigManager configManager )
	{
		Parameter.isNotNull( authState, "Parameter authState must not be null." );
		Parameter.isNotNull( appReg, "Parameter appReg must not be null." );
		Parameter.isNotNull( consumerReg, "Parameter consumerReg must not be null." );
		Parameter.isNotNull( geoModule, "Parameter geoModule must not be null." );
		Parameter.isNotNull( configManager, "Parameter configManager must not be null." );

		mAuthState = authState;
		mAppRegModule = appReg;
		mConsumerRegModule = consumerReg;
		mGeoModule = geoModule;
		mConfigManager = configManager;
	}

	@Override
	public void authenticate ( String appName,
							   AuthListener listener )
	{
		Parameter.isNotNullOrEmpty( appName, "Parameter appName must not be null or empty." );
		Parameter.isNotNull( listener, "Parameter listener must not be null." );

		// The check and the set of mIsAuthenticating happen under one lock. A second caller is
		// rejected with AUTHENTICATION_ALREADY_IN_PROGRESS, and the run already in progress is
		// unaffected.
		synchronized ( AuthManagerImpl.this )
		{
			if ( mIsAuthenticating )
			{
				listener.onAuthFailure( ApiError.AUTHENTICATION_ALREADY_IN_PROGRESS );
				return;
			}
			// The application name is committed before the state lookup, so it is stored even if
			// authentication later fails.
			mConfigManager.getRegistrationConfigEditor().setApplicationName( appName ).commit();
			mIsAuthenticating = true;

			// Each call gets its own Authenticator, so callbacks go to this call's listener. Every
			// terminal path clears mIsAuthenticating. If no terminal callback ever fires, later
			// calls keep failing as in progress.
			mAuthState.getAuthState( appName, new Authenticator( mAppRegModule, mConsumerRegModule, appName, listener ) );
		}
	}

	/**
	 * Object which handles all of the callbacks through the auth process so they can cascade through
	 * to the {@link AuthListener}.
	 */
	class Authenticator implements
			ApplicationRegistrationListener,
			AuthStateListener,
			ConsumerRegistrationListener
	{

		private ApplicationRegistrationModule mAppRegModule;
		private ConsumerRegistrationModule mConsumerRegModule;
		private AuthListener mListener;
		private String mAppName;

		Authenticator ( final ApplicationRegistrationModule appRegModule,
						final ConsumerRegistrationModule consumerRegModule,
						final String appName,
						final AuthListener listener )
		{
			mAppRegModule = appRegModule;
			mConsumerRegModule = consumerRegModule;
			mAppName = appName;
			mListener = listener;
		}

		/*
		 * Callbacks from auth state call.
		 */

		@Override
		public void onAuthenticationStateLoaded ( final AuthDetails authDetails )
		{
			// NOT_AUTHENTICATED runs both registrations. A different app name fails. Any other
			// state skips registration and goes straight to completion.
			final AuthState authState = authDetails.getAuthState();
			if ( authState == AuthState.NOT_AUTHENTICATED )
			{
				// Register the application.
				mAppRegModule.registerApplication( mAppName, this );
			}
			else if ( authState == AuthState.AUTHENTICATED_WITH_DIFFERENT_APP_NAME )
			{
				// Reset mIsAuthenticating so that another call to authenticate can be made.
				mIsAuthenticating = false;
				// Notify the listener that the application is already authenticated.
				mListener.onAuthFailure( ApiError.ALREADY_AUTHENTICATED );
			}
			else
			{
				// Already authenticated correctly so just assume consumer reg is successful.
				onRegistered();
			}
		}

		/*
		 * Callbacks from application registration call.
		 */

		@Override
		public void onApplicationRegistrationSuccess ()
		{
			// Register an anonymous consumer.
			mConsumerRegModule.registerAnonymousConsumer( mAppName, this );
			// This is logged after consumer registration has been started.
			Logger.logStandard( "App registration successful" );
		}

		@Override
		public void onApplicationRegistrationFailure ( final ApiError apiError )
		{
			// Reset mIsAuthenticating so authentication can be retried.
			mIsAuthenticating = false;
			mListener.onAuthFailure( apiError );
			Logger.logStandard( "App registration failed" );
		}

		/*
		 * Callbacks from consumer registration call.
		 */

		@Override
		public void onConsumerRegistrationSuccess ()
		{
			onRegistered();
			Logger.logStandard( "Consumer registration successful" );

		}

		@Override
		public void onConsumerRegistrationFailure ( final ApiError apiError )
		{
			// Reset mIsAuthenticating so authentication can be retried.
			mIsAuthenticating = false;
			mListener.onAuthFailure( apiError );
			Logger.logStandard( "Consumer registration failed" );
		}

		//When the events for both auth and reg are successful, do all final tasks to finalise authentication
		private void onRegistered ()
		{
			// The flag is cleared before the listener runs, so the listener may call authenticate
			// again.
			mIsAuthenticating = false;
			mListener.onAuthSuccess();
			// Geo monitoring and the consent sync run only after the listener has been told of
			// success.
			mGeoModule.startGeoMonitoring();

			// Sync the consent state of the config
			mConfigManager.consentSync();
		}
	}
}
