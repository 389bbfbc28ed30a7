/*
 * Drives SDK start-up as a chain of callbacks. initialise stores the client listener and starts
 * authentication with this object as the AuthListener. A successful authentication starts
 * synchronisation with this object as the SyncListener, and a successful sync starts trigger
 * monitoring. A failure at either stage is passed to the stored TapPointListener. The managers are
 * fetched once, in the constructor, through protected getters that a subclass can override to
 * supply its own.
 */
package com.dorromex.tappoint;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.auth.AuthListener;
import com.dorromex.tappoint.auth.AuthManager;
import com.dorromex.tappoint.auth.Authentication;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.sync.SyncListener;
import com.dorromex.tappoint.sync.SyncManager;
import com.dorromex.tappoint.sync.SyncResult;
import com.dorromex.tappoint.sync.Synchronisation;
import com.dorromex.tappoint.trigger.Triggers;
import com.dorromex.tappoint.trigger.TriggersManager;
import com.dorromex.utility.Parameter;

/**
 * Implementation of the top level API: authenticates, then synchronises, then starts trigger monitoring.
 */
public class TapPointManagerImpl implements TapPointManager, AuthListener, SyncListener
{
	private SyncManager mSyncManager;
	private TriggersManager mTriggersManager;
	private AuthManager mAuthManager;
	private ConfigManager mConfigManager;
	private TapPointListener mListener;

	/**
	 * Called only from within the package or by subclasses. The collaborators come through the
	 * overridable getters below rather than directly from the static factories.
	 */
	protected TapPointManagerImpl ( final Context context )
	{
		Parameter.isNotNull( context, "Parameter context must not be null." );

		this.mAuthManager = getAuthManager( context );
		this.mSyncManager = getSyncManager( context );
		this.mTriggersManager = getTriggersManager( context );
		this.mConfigManager = getConfigManager( context );
	}

	@Override
	public void initialise ( final String appKey, final TapPointListener listener )
	{
		Parameter.isNotNullOrEmpty( appKey, "Parameter appKey must not be null." );
		Parameter.isNotNull( listener, "Parameter listener must not be null." );

		// Must be set before authenticate is called. AuthManagerImpl can report a failure
		// synchronously, for example when authentication is already in progress, and the failure
		// callbacks read this field.
		mListener = listener;

		// Sync and trigger monitoring follow on from the authentication callbacks.
		mAuthManager.authenticate( appKey, this );
	}

	protected AuthManager getAuthManager ( final Context context )
	{
		return Authentication.getAuthManager( context );
	}

	protected SyncManager getSyncManager ( final Context context )
	{
		return Synchronisation.getSyncManager( context );
	}

	protected TriggersManager getTriggersManager ( final Context context )
	{
		return Triggers.getTriggersManager( context );
	}

	protected ConfigManager getConfigManager ( final Context context )
	{
		return Config.getConfigManager( context );
	}

	/*
	 * Authentication Listener
	 */

	@Override
	public void onAuthSuccess ()
	{
		// Passing this means the sync outcome comes back to onSyncSuccess or onSyncFailure.
		mSyncManager.synchronise( this );
	}

	@Override
	public void onAuthFailure ( final ApiError apiError )
	{
		// mListener is null only if a callback arrives before initialise has stored a listener. In
		// that case the error is dropped.
		if ( mListener != null )
		{
			mListener.onFailure( apiError );
		}
	}

	/*
	 * Sync Listener
	 */

	@Override
	public void onSyncSuccess ( final SyncResult result )
	{
		// This is the last step of the start-up chain, and the SyncResult is not inspected.
		mTriggersManager.startMonitoring();
	}

	@Override
	public void onSyncFailure ( final ApiError apiError )
	{
		if ( mListener != null )
		{
			mListener.onFailure( apiError );
		}
	}
}
