package com.dorromex.geo.geohex;

import com.dorromex.ble.interfaces.BleConstraintHandler;
import com.dorromex.config.ConfigManager;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.utility.Observer;

import java.util.Set;

public class BleConstraintHandlerImpl implements BleConstraintHandler {
	private final ConfigManager configManager;
	private final GeoHexFenceStrategy geoHexFenceStrategy;
	private Observer<GeoHexZone> observer;

	public BleConstraintHandlerImpl(ConfigManager configManager,
	                                GeoHexFenceStrategy geoHexFenceStrategy) {
		this.configManager = configManager;
		this.geoHexFenceStrategy = geoHexFenceStrategy;
	}

	/**
	 * Use {@link GeoHexFenceStrategy} to get notified about current {@link GeoHexZone}.
	 * The current {@link GeoHexZone} is then compared with a list of geo hex zones provided
	 * by {@link ConfigManager} where scanning for beacons is allowed. Depending on this
	 * information scanning is enabled or disabled.
	 */
	@Override
	public void startScanConstraining() {
		// Repeated calls return here, so only one observer is ever registered with the strategy.
		if (observer != null) {
			return;
		}
		observer = new GeoHexObserver();
		geoHexFenceStrategy.getGeoHexZoneObservable().addObserver(observer);
	}

	private void handleGeoHexChanges(GeoHexZone geoHexZone) {
		if (geoHexZone == null) {
			return;
		}
		Set<String> allowedZones = this.configManager.getBLEConfig().getBeaconGeohexes();
		String zone = geoHexZone.getZoneId();
		boolean enableScanning = false;

		// Check the zone id and each of its prefixes against the allowed zones
		if (zone != null && !allowedZones.isEmpty()) {
			// Checks the full id, then shorter prefixes down to two characters; a one-character
			// prefix is never tested. For "abc" it tries "abc", then "ab".
			for (; zone.length() > 1; zone = zone.substring(0, zone.length() - 1)) {
				if (allowedZones.contains(zone)) {
					enableScanning = true;
					break;
				}
			}
		}
		// The flag is written on every zone change, so a null zone id or an empty allowed set
		// disables scanning.
		this.configManager.getBLEConfigEditor().setBeaconScanningEnabled(enableScanning).commit();
	}

	private class GeoHexObserver implements Observer<GeoHexZone> {

		@Override
		public void update(GeoHexZone model) {
			handleGeoHexChanges(model);
		}
	}
}
