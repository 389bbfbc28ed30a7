package com.dorromex.geo.geohex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.config.ConfigManager;
import com.dorromex.geo.GeofenceReceiver;
import com.dorromex.geo.ScheduleManager;
import com.dorromex.geo.geofence.GeofenceManager;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.geo.model.dao.GeoHexDao;
import com.dorromex.geo.reporting.GeoReportingWrapper;
import com.dorromex.utility.Observable;
import com.dorromex.utility.Subject;
import com.dorromex.utility.TimeHelper;

import java.util.Set;

public class ReportingGeoHexFenceStrategy implements GeoHexFenceStrategy {
	/**
	 * Must match the extra name that GeoHexManagerImpl reads from the broadcast.
	 */
	private static final String INTENT_LEVEL_EXTRA =
			"com.dorromex.geo.LEVEL_EXTRA";
	/**
	 * Retries start while the scheduler count is at most this value. Past it, a failure event is
	 * reported and the count is reset.
	 */
	private static final int MAX_LOCATION_RETRY_COUNT = 4;
	private final Context mContext;
	private final ConfigManager mConfigManager;
	private final GeoHexDao mGeoHexDao;
	private final GeofenceManager mGeofenceManager;
	private final TimeHelper mTimeHelper;
	private final GeoHexCalculator mGeoHexCalculator;
	private final GeoReportingWrapper mGeoReportingWrapper;

	private final Object lock = new Object();

	private final Subject<GeoHexZone> mSubject;

	private final ScheduleManager mRetryScheduler;


	public ReportingGeoHexFenceStrategy(Context context,
	                                    ConfigManager configManager,
	                                    GeoHexDao geoHexDao,
	                                    GeofenceManager geofenceManager,
	                                    TimeHelper timeHelper,
	                                    GeoHexCalculator geoHexCalculator,
	                                    GeoReportingWrapper geoReportingWrapper,
	                                    ScheduleManager scheduleManager,
	                                    Subject<GeoHexZone> subject) {
		mContext = context;
		mConfigManager = configManager;
		mGeoHexDao = geoHexDao;
		mGeofenceManager = geofenceManager;
		mTimeHelper = timeHelper;
		mGeoHexCalculator = geoHexCalculator;
		mGeoReportingWrapper = geoReportingWrapper;
		mRetryScheduler = scheduleManager;
		mSubject = subject;
	}

	@Override
	public synchronized void updateGeofences(Set<Integer> levels, Location lastLocation) {
		if (!mConfigManager.getGeoConfig().isGeoTrackingEnabled()) {
			return;
		}

		//Shared between the main thread and the retry alarm.
		//Sync to prevent concurrent modification of the collection
		synchronized (lock) {
			// Without a location, placeholders are stored and a retry is scheduled. levels is left
			// intact, so the next call handles the same levels.
			if (lastLocation == null) {
				for (int level : levels) {
					enableMonitoringOnLevel(level);
				}
				setMonitoringRetry();
				return;
			}


			for (int level : levels) {
				GeoHexZone nextGeoHexZone = mGeoHexCalculator.getZoneForLocation(lastLocation, level);

				// Covers an unsupported level or a library failure. The level is still removed by
				// the clear below.
				if (nextGeoHexZone == null) {
					continue;
				}

				// Fences are placed before the stored zone is compared, so monitoring moves even
				// if reporting fails later.
				setupGeofencesOnZone(nextGeoHexZone);

				GeoHexZone previousGeoHexZone = mGeoHexDao.loadGeoHexZoneForLevel(level);

				//A stored zone without id is a placeholder stored while no location was available
				if (previousGeoHexZone != null &&
						previousGeoHexZone.getZoneId() == null) {
					previousGeoHexZone = null;
				}

				GeoHexZone geoHexZoneToStore;

				// Returns false for a null previous zone, so the first placement goes to the else
				// branch.
				if (mGeoHexCalculator.areAdjacent(previousGeoHexZone, nextGeoHexZone)) {
					//Moved to a neighbouring zone.
					geoHexZoneToStore = nextGeoHexZone;
				} else {
					//Still in the same zone: keep its entry time. Otherwise there is no previous zone to report.
					geoHexZoneToStore = nextGeoHexZone;
					// A zone that is neither adjacent nor the same is treated as having no
					// previous zone.
					if (previousGeoHexZone != null &&
							previousGeoHexZone.getZoneId().equals(nextGeoHexZone.getZoneId())) {
						// Only the stored copy keeps the old entry time. Observers and the report
						// get the new zone with its fresh timestamp.
						geoHexZoneToStore = nextGeoHexZone.copy();
						geoHexZoneToStore.setTimeZoneEntered(previousGeoHexZone.getTimeZoneEntered());
					} else {
						previousGeoHexZone = null;
					}
				}

				// Notifies observers on every update with a location, even when the zone is
				// unchanged.
				mSubject.update(nextGeoHexZone);
				mGeoHexDao.storeGeoHex(geoHexZoneToStore);

				mGeoReportingWrapper.reportGeoHexTransitionEvent(previousGeoHexZone,
						nextGeoHexZone,
						lastLocation);
			}
			// Empties the manager's pending set, so those levels are not updated again until
			// re-added.
			levels.clear();
			// A successful location resets the retry budget.
			mRetryScheduler.resetRetryCount();
		}
	}

	@Override
	public Observable<GeoHexZone> getGeoHexZoneObservable() {
		return mSubject;
	}

	private void setupGeofencesOnZone(GeoHexZone nextGeoHexZone) {
		GeofencingRequest mainFence = mGeoHexCalculator.getGeofenceForZone(nextGeoHexZone);
		PendingIntent geofenceIntent = getPendingIntentForGeofence(nextGeoHexZone.getLevel());
		mGeofenceManager.monitorForGeofence(mainFence, geofenceIntent);

		GeofencingRequest safetyFence = mGeoHexCalculator.getGeoSafetyFenceForZone(nextGeoHexZone);
		PendingIntent safetyFenceIntent = getPendingIntentForGeoSafetyFence(nextGeoHexZone.getLevel());
		mGeofenceManager.monitorForGeofence(safetyFence, safetyFenceIntent);
	}

	/**
	 * Stores a placeholder {@link GeoHexZone} without zone for the level, if no zone is stored
	 * for it yet.
	 *
	 * @param level The level of the GeoHexZone.
	 * @return true if a zone was already stored for the level.
	 */
	private boolean enableMonitoringOnLevel(int level) {
		// Stores a placeholder only when nothing is stored yet. An existing real zone is kept.
		GeoHexZone geoHexZone = mGeoHexDao.loadGeoHexZoneForLevel(level);
		boolean monitoringEnabled = (geoHexZone != null);

		if (!monitoringEnabled) {
			long currentTimeStamp = mTimeHelper.getCurrentTimeStampInMillis();
			// A null zone and null location mark a placeholder, which updateGeofences recognises
			// by its null zone id.
			geoHexZone = new GeoHexZone(null, level, currentTimeStamp, null);
			mGeoHexDao.storeGeoHex(geoHexZone);
		}

		return monitoringEnabled;
	}

	/**
	 * Checks the number of location retries.
	 * If the number of unsuccessful tries is exceeded, a reporting event is sent to indicate that the location could not be obtained.
	 */
	private void setMonitoringRetry() {
		if (mRetryScheduler.getRetryCount() <= MAX_LOCATION_RETRY_COUNT) {
			mRetryScheduler.startLocationRetry();
		} else {
			mRetryScheduler.resetRetryCount();
			mGeoReportingWrapper.reportGeoHexLocationFailedEvent();
		}
	}

	/**
	 * Gets a pending intent for the geofence.
	 */
	private PendingIntent getPendingIntentForGeofence(int level) {
		Intent intent = new Intent(mContext, GeofenceReceiver.class);
		intent.setAction(GeoHexConstants.INTENT_GEOHEX_ACTION);
		intent.putExtra(INTENT_LEVEL_EXTRA, level);

		// Request code equals the level, so each level has its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras. The safety intent shares the code but differs
		// by action, so the two stay distinct. Mutable, because location services add the
		// geofencing event to it.
		return PendingIntent.getBroadcast(mContext, level, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	/**
	 * Gets a pending intent for the safety geofence.
	 */
	private PendingIntent getPendingIntentForGeoSafetyFence(int level) {
		Intent intent = new Intent(mContext, GeofenceReceiver.class);
		intent.setAction(GeoHexConstants.INTENT_GEOHEX_SAFETY_FENCE_ACTION);
		intent.putExtra(INTENT_LEVEL_EXTRA, level);

		return PendingIntent.getBroadcast(mContext, level, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
}
