/*
 * Holds one GeoHex cell: its zone id, level, latitude and longitude as a Location, cell x/y, entry
 * time and an optional origin location. A zone is built either from a GeoHex.Cell, which fills
 * every field at once, or from stored values, in which case x/y are filled in afterwards through
 * setXY. Only entry time, origin and x/y can change after construction.
 */
package com.dorromex.geo.model;

import android.location.Location;

import org.a.a.GeoHex;

public class GeoHexZone {
    private Location zoneLocation;
    private String mZoneId;
    private int mLevel;
    private long mTimeZoneEntered;
    private long mXCoordinate;
    private long mYCoordinate;
    private Location originLocation;

    /**
     * Used when restoring stored values. x and y stay 0 and originLocation stays null until setXY
     * and setOriginLocation are called. The given Location is kept by reference.
     */
    public GeoHexZone(String zoneId, int level, long timeZoneEntered, Location zoneLocation) {
        this.mZoneId = zoneId;
        this.mLevel = level;
        this.mTimeZoneEntered = timeZoneEntered;
        this.zoneLocation = zoneLocation;
    }

    public GeoHexZone(GeoHex.Cell cell, long timeZoneEntered) {
        this(cell, timeZoneEntered, null);
    }

    public GeoHexZone(GeoHex.Cell cell, long timeZoneEntered, Location zoneOriginLocation) {
        this.mZoneId = cell.zoneId;
        this.mLevel = cell.level;
        this.mTimeZoneEntered = timeZoneEntered;

        this.originLocation = zoneOriginLocation;

        // A fresh Location with provider "Zone" is built from the cell's latitude and longitude.
        // The origin may be null, as the two-argument constructor passes.
        this.zoneLocation = new Location("Zone");
        this.zoneLocation.setLatitude(cell.latitude);
        this.zoneLocation.setLongitude(cell.longitude);

        this.mXCoordinate = cell.x;
        this.mYCoordinate = cell.y;
    }

    /**
     * Copies every field, but the zone and origin Location objects are shared with this instance,
     * so changing one through a getter changes it in both.
     */
    public GeoHexZone copy() {
        GeoHexZone copiedGeoHexZone = new GeoHexZone(this.mZoneId, this.mLevel, this.mTimeZoneEntered, this.zoneLocation);
        copiedGeoHexZone.originLocation = this.originLocation;
        copiedGeoHexZone.mYCoordinate = this.mYCoordinate;
        copiedGeoHexZone.mXCoordinate = this.mXCoordinate;

        return copiedGeoHexZone;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public int getLevel() {
        return mLevel;
    }

    public long getTimeZoneEntered() {
        return mTimeZoneEntered;
    }

    public void setXY(long x, long y) {
        this.mXCoordinate = x;
        this.mYCoordinate = y;
    }

    public long getXCoordinate() {
        return this.mXCoordinate;
    }

    public long getYCoordinate() {
        return this.mYCoordinate;
    }

    public Location getZoneLocation() {
        return zoneLocation;
    }

    public Location getOriginLocation() {
        return originLocation;
    }

    public void setOriginLocation(Location originLocation) {
        this.originLocation = originLocation;
    }

    public void setTimeZoneEntered(long timeZoneEntered) {
        this.mTimeZoneEntered = timeZoneEntered;
    }
}
