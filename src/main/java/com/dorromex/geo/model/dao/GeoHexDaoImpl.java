/*
 * Persists at most one GeoHex zone per level in a private SharedPreferences file, each as a JSON
 * string under the key prefix plus the level number. storeGeoHex serialises a zone and overwrites
 * the entry for its level, unless that entry already has the same zone id. The load methods read
 * entries back and rebuild GeoHexZone objects through getGeoHexZoneFromJson. Bad or missing data
 * is logged and becomes null or a skipped level rather than an exception.
 */
package com.dorromex.geo.model.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
class GeoHexDaoImpl implements GeoHexDao {

    private static final String TAG = GeoHexDaoImpl.class.getName();

    // Suffixed with the level, e.g. level 7 is stored under geohex_zone_for_level_7, so each level
    // holds a single zone.
    private static final String SHARED_PREFERENCES_KEY_GEOHEX_FOR_LEVEL = "geohex_zone_for_level_";
    private static final String SHARED_PREFERENCES_NAME = "com.dorromex.geo.GEO_HEX";

    // JSON field names shared by writer and reader. Entries written under a different name lose
    // that field, or fail to load if it is a required one.
    private static final String JSON_KEY_ZONE_ID = "zone_id";
    private static final String JSON_KEY_ZONE_X_COORDINATE = "x_coordinate";
    private static final String JSON_KEY_ZONE_Y_COORDINATE = "y_coordinate";
    private static final String JSON_KEY_ZONE_LATITUDE = "latitude";
    private static final String JSON_KEY_ZONE_LONGITUDE = "longitude";
    private static final String JSON_KEY_ZONE_ORIGIN_LATITUDE = "origin_latitude";
    private static final String JSON_KEY_ZONE_ORIGIN_LONGITUDE = "origin_longitude";
    private static final String JSON_KEY_ZONE_LEVEL = "zone_level";
    private static final String JSON_KEY_TIME_ZONE_ENTERED = "time_zone_entered";

    private final SharedPreferences mSharedPreferences;


    GeoHexDaoImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        mSharedPreferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
        );
    }

    @Override
    public void storeGeoHex(GeoHexZone geoHex) {
        // Storing the zone already saved for its level does nothing, so the saved entry time stays
        // the one from the first store, not the latest.
        if (zoneAlreadySaved(geoHex)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            String zoneId = geoHex.getZoneId();
            // x and y are written only together with an id, matching the reader, which reads them
            // only when an id is present.
            if (zoneId != null) {
                jsonObject.put(JSON_KEY_ZONE_ID, zoneId);
                jsonObject.put(JSON_KEY_ZONE_X_COORDINATE, geoHex.getXCoordinate());
                jsonObject.put(JSON_KEY_ZONE_Y_COORDINATE, geoHex.getYCoordinate());
            }

            if (geoHex.getZoneLocation() != null) {
                jsonObject.put(JSON_KEY_ZONE_LATITUDE, geoHex.getZoneLocation().getLatitude());
                jsonObject.put(JSON_KEY_ZONE_LONGITUDE, geoHex.getZoneLocation().getLongitude());
            }

            if (geoHex.getOriginLocation() != null) {
                jsonObject.put(JSON_KEY_ZONE_ORIGIN_LATITUDE, geoHex.getOriginLocation().getLatitude());
                jsonObject.put(JSON_KEY_ZONE_ORIGIN_LONGITUDE, geoHex.getOriginLocation().getLongitude());
            }

            // Level and entry time are always written; the reader needs both and returns null
            // without them.
            jsonObject.put(JSON_KEY_ZONE_LEVEL, geoHex.getLevel());
            jsonObject.put(JSON_KEY_TIME_ZONE_ENTERED, geoHex.getTimeZoneEntered());
        } catch (JSONException e) {
            // If a put throws, the keys added before it stay in the object and are still saved
            // below, because only an empty object is skipped.
            Log.e(TAG, "Unable to create JSON object for GeoHex Zone.");
        }

        if (jsonObject.length() != 0) {
            SharedPreferences.Editor sharedPreferenceEditor = mSharedPreferences.edit();
            sharedPreferenceEditor.putString(
                    SHARED_PREFERENCES_KEY_GEOHEX_FOR_LEVEL + geoHex.getLevel(),
                    jsonObject.toString()
            );
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following load already sees the new entry.
            sharedPreferenceEditor.apply();
        }
    }

    @Override
    public List<GeoHexZone> loadGeoHexZones() {
        List<GeoHexZone> returnArray = new ArrayList<>();
        // Levels 0 through 15 inclusive are probed, 16 keys in all. Results come out in ascending
        // level order, with empty levels left out.
        for (int i = 0; i <= 15; i++) {
            GeoHexZone geoHexZone = loadGeoHexZoneForLevel(i);
            if (geoHexZone != null) {
                returnArray.add(geoHexZone);
            }
        }

        return returnArray;
    }

    @Override
    public GeoHexZone loadGeoHexZoneForLevel(int level) {
        // A missing key yields the empty default, which skips parsing and ends in a null result.
        String jsonString = mSharedPreferences.getString(SHARED_PREFERENCES_KEY_GEOHEX_FOR_LEVEL + level, "");

        JSONObject jsonObject = null;
        if (!jsonString.isEmpty()) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to load JSON for GeoHex Zone.");
            }
        }

        return getGeoHexZoneFromJson(jsonObject);
    }

    // Returns null for null input, or when zone_level or time_zone_entered is missing or not
    // numeric. Example: {"zone_level":7,"time_zone_entered":1000} gives a level-7 zone with a null
    // id, null locations and x = y = 0.
    private GeoHexZone getGeoHexZoneFromJson(JSONObject jsonObject) {
        GeoHexZone geoHexZone = null;

        if (jsonObject != null) {
            try {
                String zoneId = null;
                if (jsonObject.has(JSON_KEY_ZONE_ID)) {
                    zoneId = jsonObject.getString(JSON_KEY_ZONE_ID);
                }
                int zoneLevel = jsonObject.getInt(JSON_KEY_ZONE_LEVEL);
                long enteredTimestamp = jsonObject.getLong(JSON_KEY_TIME_ZONE_ENTERED);

                Location zoneLocation = null;
                // A location is rebuilt only when both coordinates are present. It gets an empty
                // provider, unlike the "Zone" provider set when a zone is built from a cell.
                if (jsonObject.has(JSON_KEY_ZONE_LONGITUDE) && jsonObject.has(JSON_KEY_ZONE_LATITUDE)) {
                    zoneLocation = new Location("");
                    zoneLocation.setLongitude(jsonObject.getDouble(JSON_KEY_ZONE_LONGITUDE));
                    zoneLocation.setLatitude(jsonObject.getDouble(JSON_KEY_ZONE_LATITUDE));
                }

                Location originLocation = null;
                if (jsonObject.has(JSON_KEY_ZONE_ORIGIN_LONGITUDE) && jsonObject.has(JSON_KEY_ZONE_ORIGIN_LATITUDE)) {
                    originLocation = new Location("");
                    originLocation.setLongitude(jsonObject.getDouble(JSON_KEY_ZONE_ORIGIN_LONGITUDE));
                    originLocation.setLatitude(jsonObject.getDouble(JSON_KEY_ZONE_ORIGIN_LATITUDE));
                }

                geoHexZone = new GeoHexZone(
                        zoneId,
                        zoneLevel,
                        enteredTimestamp,
                        zoneLocation
                );
                geoHexZone.setOriginLocation(originLocation);

                // If the id is present but x or y is missing, the exception comes after
                // construction, so a zone with x and y at 0 is still returned.
                if (zoneId != null) {
                    long xCoordinate = jsonObject.getLong(JSON_KEY_ZONE_X_COORDINATE);
                    long yCoordinate = jsonObject.getLong(JSON_KEY_ZONE_Y_COORDINATE);

                    geoHexZone.setXY(
                            xCoordinate,
                            yCoordinate
                    );
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unable to obtain values from JSON for GeoHex Zone.");
            }
        }

        return geoHexZone;
    }

    // True only when the stored entry for the same level has a non-null id equal to the given one.
    // A null argument, an empty level or a stored null id all give false.
    private boolean zoneAlreadySaved(GeoHexZone geoHex) {
        if (geoHex != null) {
            GeoHexZone sharedPrefsGeoHex = loadGeoHexZoneForLevel(geoHex.getLevel());
            if (sharedPrefsGeoHex != null) {
                String sharedPrefsGeoHexZoneId = sharedPrefsGeoHex.getZoneId();
                return (sharedPrefsGeoHexZoneId != null) && (sharedPrefsGeoHexZoneId.equals(geoHex.getZoneId()));
            }
        }

        return false;
    }
}
