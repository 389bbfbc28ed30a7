/*
 * A BLE trigger that carries an app-specific JSON string on top of the fields held by
 * AbstractBleTrigger. The string is stored in an extra non-null column of the ble_trigger table,
 * written into ContentValues and parcelled. Instances come from explicit field values (as when
 * read from a cursor), from a synced TriggerModel, or from a Parcel through CREATOR.
 */
package com.dorromex.tappoint.internal.component;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.persistence.annotation.Column;
import com.dorromex.persistence.annotation.DataType;
import com.dorromex.persistence.annotation.Table;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.Map;

import org.json.JSONException;

/**
 * Adds the app_specific_json column to the trigger table as non-null TEXT. Its name must stay
 * equal to Contract.APP_SPECIFIC_JSON, which populateContentValues and the cursor parser use as
 * the key.
 */
@Table(
        tableName = "ble_trigger",
        columns = {
                @Column(name ="app_specific_json", dataType = DataType.TEXT, nullable = false)
        }
)
public class BeaconTrigger extends AbstractBleTrigger {

    private String mAppSpecificJson;

    public BeaconTrigger(int id, int major, int minor, int triggerState,
                         int triggerStates, int triggerProximity, int currentDistance,
                         String serverId, String appSpecificJson) {
        super(id, major, minor, triggerState, triggerStates, triggerProximity, currentDistance, serverId);

        // An empty string is rejected as well as null, so a stored row with an empty JSON column
        // cannot be turned back into a trigger.
        Parameter.isNotNullOrEmpty(appSpecificJson, "Parameter appSpecificJson must not be null or empty.");
        mAppSpecificJson = appSpecificJson;
    }

    // Any JSONException raised while the superclass reads the model propagates to the caller, and
    // no trigger is built.
    public BeaconTrigger(TriggerModel triggerModel, String appSpecificJson) throws JSONException {
        super(triggerModel);

        Parameter.isNotNullOrEmpty(appSpecificJson, "Parameter appSpecificJson must not be null or empty.");
        mAppSpecificJson = appSpecificJson;
    }

    // Unlike the other constructors, this one runs no check on the string read back from the
    // parcel. The readString here must stay matched with the single writeString in populateParcel.
    public BeaconTrigger(Parcel in) {
        super(in);
        mAppSpecificJson = in.readString();
    }

    public String getAppSpecificJson() {
        return mAppSpecificJson;
    }

    @Override
    public void populateContentValues(ContentValues values) {
        // Writes only this subclass's column. The base fields are left to the superclass.
        values.put(Contract.APP_SPECIFIC_JSON, mAppSpecificJson);
    }

    @Override
    public void populateReportingProperties(Map<String, Object> reportingProperties) {

        // No-op - nothing further to implement at this stage.
    }

    @Override
    public void populateParcel(Parcel dest) {
        dest.writeString(mAppSpecificJson);
    }

    public static final Parcelable.Creator<BeaconTrigger> CREATOR =
            new Parcelable.Creator<BeaconTrigger>() {
                public BeaconTrigger createFromParcel(Parcel in) {
                    return new BeaconTrigger(in);
                }

                public BeaconTrigger[] newArray(int size) {
                    return new BeaconTrigger[size];
                }
            };

    public final class Contract {

        public final static String APP_SPECIFIC_JSON = "app_specific_json";

        // Ensure no instance of this class is ever created from outside. Constant values only.
        private Contract() {
        }
    }
}
