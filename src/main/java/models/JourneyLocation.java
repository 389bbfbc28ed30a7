package models;

/**
 * One end of a journey: a stop, a searched place, a remembered place or a point on the map.
 * getLatLng gives "lat,lng"; "0.0,0.0" means the position is not known yet.
 */
public interface JourneyLocation {

    /** 1 a bus stop or a listed place, 3 a searched place, 4 a point (current location, map). */
    int TYPE_STOP = 1;
    int TYPE_PLACE = 3;
    int TYPE_POINT = 4;

    String getLatLng();

    String getName();

    String getFriendlyName();

    int getType();

    String getPlaceId();
}
