/*
 * Collects GeoHex levels to monitor and feeds them, with a location, to the fence strategy. Four
 * entry points do this under one lock: an explicit start request, an incoming geofence broadcast,
 * the API client's connection callback and the retry timer. Each passes the shared level set and a
 * location from LocationProvider to the strategy. When the client is not yet connected, the start
 * request only connects, and onConnected performs the update.
 */
package com.dorromex.geo.geohex;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dorromex.config.ConfigManager;
import com.dorromex.geo.DependencyFactory;
import com.dorromex.geo.ScheduleManager;
import com.dorromex.geo.geofence.GeofenceManager;
import com.dorromex.geo.reporting.GeoReportingWrapper;
import com.dorromex.utility.Parameter;

import java.util.HashSet;
import java.util.Set;

public class GeoHexManagerImpl implements
		GoogleApiClient.ConnectionCallbacks, ScheduleManager.ScheduleManagerTimerListener, GeoHexManager {

	private static final String TAG = GeoHexManagerImpl.class.getName();

	private final ConfigManager mConfigManager;

	private GeoReportingWrapper mGeoReportingWrapper;

	private GoogleApiClient mGoogleApiClient;

	private static final String INTENT_LEVEL_EXTRA =
			"com.dorromex.geo.LEVEL_EXTRA";

	private final ScheduleManager mRetryScheduler;

	private final LocationProvider mLocationProvider;

	/**
	 * Levels pile up here until the strategy handles them; being a set, a level requested twice is
	 * kept once.
	 */
	private Set<Integer> mLevelsToSetGeofences = new HashSet<>();

	private GeoHexFenceStrategy mGeoHexFenceStrategy;

	private final Object lock = new Object();


	public GeoHexManagerImpl(Context context, GeoReportingWrapper geoReportingWrapper,
	                         GeofenceManager geofenceManager, ScheduleManager scheduleManager,
	                         ConfigManager configManager, GeoHexFenceStrategy geoHexFenceStrategy) {
		Parameter.isNotNull(context, "Parameter context must not be null.");
		Parameter.isNotNull(geoReportingWrapper, "Parameter geoReportingWrapper must not be null.");
		Parameter.isNotNull(geofenceManager, "Parameter geofenceManager must not be null.");
		Parameter.isNotNull(scheduleManager, "Parameter scheduleManager must not be null.");
		Parameter.isNotNull(configManager, "Parameter configManager must not be null.");
		Parameter.isNotNull(geoHexFenceStrategy, "Parameter geoHexFenceStrategy must not be null.");
		mGeoReportingWrapper = geoReportingWrapper;
		mGoogleApiClient = getApiClient(context);
		mLocationProvider = getLocationProvider(mGoogleApiClient);
		mRetryScheduler = scheduleManager;
		mGeoHexFenceStrategy = geoHexFenceStrategy;
		// Registering as timer listener routes retry timer expiry to onTimerEnded.
		mRetryScheduler.setTimerListener(this);
		mConfigManager = configManager;
	}


	/**
	 * Starts listening to developer defined {@link GeoHexZone} levels using Geofences.
	 *
	 * @param level The level to monitor.
	 */
	@Override
	public void startMonitoringForGeoHex(int level) {
		if (!mConfigManager.getGeoConfig().isGeoTrackingEnabled()) {
			return;
		}

		//Shared between the main thread and the retry alarm.
		//Sync to prevent concurrent modification of the collection
		synchronized (lock) {
			mLevelsToSetGeofences.add(level);
			// Clearing the cached location makes provideLocation ask the fused provider for its
			// last location instead of reusing one from an earlier broadcast.
			mLocationProvider.setLocation(null);
			if (mGoogleApiClient.isConnected()) {
				mGeoHexFenceStrategy.updateGeofences(mLevelsToSetGeofences, mLocationProvider.provideLocation());
			} else {
				// No update happens here; onConnected runs it with the pending levels once the
				// connection succeeds.
				mGoogleApiClient.connect();
			}

			mRetryScheduler.setNextGeofenceReset();
		}
	}

	/**
	 * Handles incoming {@link Geofence} broadcasts for a {@link GeoHexZone} level. Safety fence events
	 * are reported, then the Geofences for the level are updated using the given location.
	 *
	 * @param intent   The Intent caught by the BroadcastReceiver.
	 * @param location The last known location.
	 */
	@Override
	public void handleGeoHexEvent(Intent intent, Location location) {
		if (intent == null) {
			return;
		}

		// A missing level extra yields 0, which is added like any other level.
		int level = intent.getIntExtra(INTENT_LEVEL_EXTRA, 0);


		// Safety events are reported before the fences are updated.
		if (GeoHexConstants.INTENT_GEOHEX_SAFETY_FENCE_ACTION.equals(intent.getAction())) {
			mGeoReportingWrapper.reportGeoHexSafetyEvent();
		}

		synchronized (lock) {
			// The broadcast's location is cached, so this and later updates use it until
			// startMonitoringForGeoHex clears it; a null location falls back to the fused last
			// location.
			mLocationProvider.setLocation(location);
			mLevelsToSetGeofences.add(level);
			mGeoHexFenceStrategy.updateGeofences(mLevelsToSetGeofences, mLocationProvider.provideLocation());
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		synchronized (lock) {
			mGeoHexFenceStrategy.updateGeofences(mLevelsToSetGeofences, mLocationProvider.provideLocation());
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "Connection to google API client has been suspended.");
	}


	@Override
	public void onTimerEnded() {
		synchronized (lock) {
			// Retries with whatever levels are still pending and the current location.
			mGeoHexFenceStrategy.updateGeofences(mLevelsToSetGeofences, mLocationProvider.provideLocation());
		}
	}

	/**
	 * Called from the constructor, so an override runs before any subclass fields are initialised.
	 */
	protected GoogleApiClient getApiClient(Context context) {
		return DependencyFactory.getInstance().getGoogleApiClient(context, this);
	}

	protected LocationProvider getLocationProvider(GoogleApiClient apiClient) {
		return new LocationProvider(apiClient);
	}
}
