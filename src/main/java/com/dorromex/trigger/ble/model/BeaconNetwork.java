/*
 * Models a beacon network row with five text columns, all declared non-null in the @Table
 * annotation above. The constructor requires the identifier, name, network identifier and beacon
 * profile. The security profile starts as an empty string and can only be replaced through its
 * setter, which rejects null. getValues writes the five fields under the same column names the
 * annotation declares, for the table named by getTableName.
 */
package com.dorromex.trigger.ble.model;

import android.content.ContentValues;

import com.dorromex.persistence.annotation.Column;
import com.dorromex.persistence.annotation.DataType;
import com.dorromex.persistence.annotation.Table;
import com.dorromex.persistence.sqlite.ISqliteStorable;
import com.dorromex.utility.Parameter;

/**
 * A beacon network which can be stored in the beacon network table in the database.
 */

//@formatter:off
@Table(
        tableName = BeaconNetworkContract.TABLE_NAME,
        columns = {
                @Column(
                        name = BeaconNetworkContract.ID,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconNetworkContract.NAME,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconNetworkContract.NETWORK_ID,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconNetworkContract.BEACON_PROFILE,
                        dataType = DataType.TEXT,
                        nullable = false
                ),
                @Column(
                        name = BeaconNetworkContract.SECURITY_PROFILE,
                        dataType = DataType.TEXT,
                        nullable = false
                )
        }
)
//@formatter:on
public class BeaconNetwork implements ISqliteStorable {

    // Stored under the ID column; checked by Parameter.isNotNull in the constructor, and no setter
    // changes it afterwards.
    private String mId;

    private String mName;

    private String mNetworkIdentifier;

    private String mBeaconProfile;

    // Starts as an empty string rather than null, so getValues has a value for the non-null
    // security_profile column even when no profile was ever set.
    private String mSecurityProfile = "";

    /**
     * Constructor for Beacon Network. These are required to create a valid Beacon Network.
     *
     * @param networkId         - Must not be null.
     * @param name              - Must not be null.
     * @param networkIdentifier - Must not be null.
     * @param beaconProfile     - Must not be null.
     */
    public BeaconNetwork(String networkId, String name, String networkIdentifier, String beaconProfile) {
        // All four checks run before any field is assigned.
        Parameter.isNotNull(networkId, "Parameter id must not be null.");
        Parameter.isNotNull(name, "Parameter name must not be null.");
        Parameter.isNotNull(networkIdentifier, "Parameter networkIdentifier must not be null.");
        Parameter.isNotNull(beaconProfile, "Parameter beaconProfile must not be null.");
        mId = networkId;
        mName = name;
        mNetworkIdentifier = networkIdentifier;
        mBeaconProfile = beaconProfile;
    }

    public String getBeaconProfile() {
        return mBeaconProfile;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNetworkIdentifier() {
        return mNetworkIdentifier;
    }

    public String getSecurityProfile() {
        return mSecurityProfile;
    }

    // Null is rejected through Parameter.isNotNull, but an empty string is accepted and makes
    // hasSecurityProfile return false again.
    public void setSecurityProfile(String securityProfile) {
        Parameter.isNotNull(securityProfile, "Parameter securityProfile must not be null.");
        mSecurityProfile = securityProfile;
    }

    // Returns true only for a non-empty value, so the initial empty string counts as having no
    // security profile.
    public boolean hasSecurityProfile() {
        return (mSecurityProfile != null && !mSecurityProfile.isEmpty());
    }

    /* (non-Javadoc)
     * @see com.dorromex.persistence.sqlite.ISqliteStorable#getValues()
     */
    @Override
    public ContentValues getValues() {
        // Keys come from BeaconNetworkContract so they line up with the columns declared in
        // @Table; a new column needs both an annotation entry and a put here.
        final ContentValues values = new ContentValues();
        values.put(BeaconNetworkContract.ID, mId);
        values.put(BeaconNetworkContract.NAME, mName);
        values.put(BeaconNetworkContract.NETWORK_ID, mNetworkIdentifier);
        values.put(BeaconNetworkContract.BEACON_PROFILE, mBeaconProfile);
        values.put(BeaconNetworkContract.SECURITY_PROFILE, mSecurityProfile);
        return values;
    }

    /* (non-Javadoc)
     * @see com.dorromex.persistence.sqlite.ISqliteStorable#getTableName()
     */
    @Override
    public String getTableName() {
        return BeaconNetworkContract.TABLE_NAME;
    }

    // Returns null, giving no where clause for this object.
    @Override
    public String getWhereClause() {
        return null;
    }
}
