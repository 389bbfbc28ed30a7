package models;

/**
 * A point with no place behind it: the device's current location or a point on the map.
 */
public class CustomPointLocation implements JourneyLocation {

    public String name;
    public double latitude;
    public double longitude;

    public CustomPointLocation(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getLatLng() {
        return latitude + "," + longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFriendlyName() {
        return name;
    }

    @Override
    public int getType() {
        return TYPE_POINT;
    }

    @Override
    public String getPlaceId() {
        return null;
    }
}
