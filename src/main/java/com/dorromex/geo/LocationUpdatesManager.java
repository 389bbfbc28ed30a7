package com.dorromex.geo;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObserver;
import com.dorromex.geo.geohex.GeoHexFenceStrategy;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.geo.model.locationparams.LocationUpdatesParams;
import com.dorromex.geo.model.locationparams.RelevantLocationUpdatesParams;
import com.dorromex.utility.Observer;

import java.util.Set;

/**
 * <p>
 *
 * A {@link LocationUpdatesManager} manages receiving location updates
 * from two underlying separate location updates sources, called normal
 * location updates and relevant location updates.
 *
 * The normal location updates may be started first, and on every geohex zone
 * change it is determined whether the new zone lies within any of the configured
 * relevant geohexes. If it does, the normal location updates are suspended and the
 * relevant location updates started. Otherwise, relevant location updates are
 * suspended and normal location updates started.
 *
 * </p>
 *
 */
public class LocationUpdatesManager {

	private ConfigObserver configObserver;

	private Observer<GeoHexZone> geoHexZoneObserver;

	private final ConfigManager configManager;

	private final GeoHexFenceStrategy geoHexFenceStrategy;

	private final LocationUpdater luUpdater;

	private final LocationUpdater rluUpdater;

	private LocationUpdatesParams luParams;

	private RelevantLocationUpdatesParams rluParams;

	public LocationUpdatesManager(ConfigManager configManager,
								  GeoHexFenceStrategy geoHexFenceStrategy,
								  LocationUpdater luUpdater,
								  LocationUpdater rluUpdater) {
		this.configManager = configManager;
		this.geoHexFenceStrategy = geoHexFenceStrategy;
		this.luUpdater = luUpdater;
		this.rluUpdater = rluUpdater;

		luParams = new LocationUpdatesParams(configManager.getGeoConfig());
		rluParams = new RelevantLocationUpdatesParams(configManager.getGeoConfig());

		// Only the relevant-updates source is given the configured geohexes. The normal source
		// never receives them.
		this.rluUpdater.updateLocationGeohexes(rluParams.getLocationGeohexes());
	}

	public void startLocationUpdates() {
		// The null checks here and in startObserveGeoHexChanges make repeated start calls register
		// each observer only once.
		if(configObserver == null) {
			configObserver = new ConfigUpdatesObserver();
			configManager.getConfigObservable().addObserver(configObserver);
		}
		startObserveGeoHexChanges();
		startLUTracking();
	}

	private void startObserveGeoHexChanges() {
		if(geoHexZoneObserver == null) {
			geoHexZoneObserver = new GeoHexObserver();
			geoHexFenceStrategy.getGeoHexZoneObservable().addObserver(geoHexZoneObserver);
		}
	}

	private void startLUTracking() {
		// Normal tracking never starts here while relevant tracking is running, so this path
		// cannot run both sources at once.
		if(luParams.isTrackingEnabled() && !rluUpdater.isTracking()) {
			luUpdater.startTracking(luParams.toLocationRequest(), null);
		}
	}

	private void startRLUTrackingAndSuspendLUTracking(GeoHexZone geoHexZone) {
		// With relevant tracking disabled, a relevant zone changes nothing and normal tracking
		// keeps running.
		if(rluParams.isTrackingEnabled()) {
			// Relevant tracking is started before normal tracking is suspended, so there is no
			// window with neither source requested.
			rluUpdater.startTracking(rluParams.toLocationRequest(), geoHexZone);
			suspendLUTracking();
		}
	}

	private void suspendRLUTrackingAndStartLUTracking() {
		rluUpdater.suspendTracking();
		startLUTracking();
	}

	private void suspendLUTracking() {
		luUpdater.suspendTracking();
	}

	private void handleGeoHexChanges(GeoHexZone zone) {
		boolean rluGeoHexIsRelevant = false;
		// Read from the current config on every zone change, not from rluParams.
		Set<String> relevantGeoHexes = configManager.getGeoConfig().getRelevantLocationUpdatesGeohexes();
		String currZoneId = zone.getZoneId();
		// A null zone id or an empty set leaves the flag false, which suspends relevant tracking
		// and falls back to normal tracking.
		if (currZoneId != null && !relevantGeoHexes.isEmpty()) {
			// Checks the id and each shorter prefix down to two characters. For example, "abcd"
			// checks "abcd", "abc" and "ab". A one-character id is never checked.
			while (currZoneId.length() > 1) { // go up to zoneId with length 1
				boolean relevant = relevantGeoHexes.contains(currZoneId);
				if (relevant) {
					rluGeoHexIsRelevant = true;
					break;
				} else {
					// Remove last char from zone id
					currZoneId = currZoneId.substring(0, currZoneId.length() - 1);
				}
			}
		}
		if(rluGeoHexIsRelevant) {
			startRLUTrackingAndSuspendLUTracking(zone);
		} else {
			suspendRLUTrackingAndStartLUTracking();
		}
	}

	/**
	 * The {@link ConfigObserver} reacts to configuration changes,
	 * transferring any provided changes to the {@link LocationUpdater} objects.
	 */
	private class ConfigUpdatesObserver implements ConfigObserver {

		@Override
		public void update(ConfigManager configManager) {
			LocationUpdatesParams newParams = new LocationUpdatesParams(configManager.getGeoConfig());
			RelevantLocationUpdatesParams newRelevantParams =
				new RelevantLocationUpdatesParams(configManager.getGeoConfig());
			// Only changed parameter sets are pushed. Disabling suspends the updater before the
			// new request is sent. Enabling does not start tracking here; that waits for the next
			// zone change or startLocationUpdates.
			if(!luParams.equals(newParams)) {
				luParams = newParams;
				if (!luParams.isTrackingEnabled()) {
					luUpdater.suspendTracking();
				}
				luUpdater.updateTrackingConfig(newParams.toLocationRequest());
			}
			if(!rluParams.equals(newRelevantParams)) {
				rluParams = newRelevantParams;
				if (!rluParams.isTrackingEnabled()) {
					rluUpdater.suspendTracking();
				}
				rluUpdater.updateLocationGeohexes(newRelevantParams.getLocationGeohexes());
				rluUpdater.updateTrackingConfig(newRelevantParams.toLocationRequest());
			}
		}

	}

	/**
	 * The {@link GeoHexObserver} reacts to {@link GeoHexZone} updates from
	 * the {@link GeoHexFenceStrategy} observing changes in the user's current
	 * geofence zone. Since these updates indicate that the user is in a different
	 * zone than previously known, it need be determined whether the location updates
	 * should be suspended or switched.
	 */
	private class GeoHexObserver implements Observer<GeoHexZone> {

		@Override
		public void update(GeoHexZone zone) {
			// Zone changes are ignored while both kinds are disabled, so no switching happens.
			if(rluParams.isTrackingEnabled() || luParams.isTrackingEnabled()) {
				handleGeoHexChanges(zone);
			}
		}

	}

}
