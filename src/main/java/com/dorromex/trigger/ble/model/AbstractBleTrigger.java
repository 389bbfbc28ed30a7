/*
 * Models one BLE beacon trigger, either IBEACON-style (major, minor, uuid) or EDDYSTONE-style
 * (namespace, instance id), and moves it between three forms: a server TriggerModel whose JSON is
 * parsed, an Android Parcel, and a row of the ble_trigger SQLite table. The @Table annotation
 * declares the row schema and the statements that bring older tables up to version 4, while
 * getTableName, getValues and getWhereClause feed the persistence layer, keyed on server_id.
 * Subclasses add their own data through populateParcel, populateContentValues and
 * populateReportingProperties. Equality and hashing use the server id alone, and getProperties
 * builds the reporting map while refusing any base key a subclass already set.
 */
package com.dorromex.trigger.ble.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.ble.model.Proximity;
import com.dorromex.persistence.annotation.Column;
import com.dorromex.persistence.annotation.DataType;
import com.dorromex.persistence.annotation.Table;
import com.dorromex.persistence.annotation.TableUpdate;
import com.dorromex.persistence.sqlite.ISqliteStorable;
import com.dorromex.reporting.model.IReportable;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates are grouped by version step and run in listed order; within 2 to 3 the ADD COLUMN steps
 * come first so the later INSERT ... SELECT can read uuid, trigger_namespace, trigger_instance_id
 * and trigger_type from the old table. versionInternal 4 equals the highest versionTo listed.
 */
@Table(tableName = "ble_trigger", uniqueCompositeKey = "server_id", versionInternal = 4,
        columns = {
                @Column(name = "_id", primaryKey = true, dataType = DataType.INTEGER, nullable = false),
                @Column(name = "major", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "minor", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "uuid", dataType = DataType.TEXT, nullable = false),
                @Column(name = "current_state", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "trigger_states", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "trigger_proximity", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "current_distance", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "trigger_start_date", dataType = DataType.TEXT, nullable = false),
                @Column(name = "trigger_end_date", dataType = DataType.TEXT, nullable = false),
                @Column(name = "server_id", dataType = DataType.TEXT, nullable = false),
                @Column(name = "rate_control_id", dataType = DataType.TEXT, nullable = false),
                @Column(name = "trigger_namespace", dataType = DataType.TEXT, nullable = false),
                @Column(name = "trigger_instance_id", dataType = DataType.TEXT, nullable = false),
                @Column(name = "trigger_type", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "dwell_time", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "dwell_time_first_seen", dataType = DataType.INTEGER, nullable = false),
                @Column(name = "dwell_time_last_seen", dataType = DataType.INTEGER, nullable = false)
        },
        internalUpdateStatements = {
                @TableUpdate(versionFrom = 1, versionTo = 2, statement = "ALTER TABLE ble_trigger ADD COLUMN trigger_start_date TEXT"),
                @TableUpdate(versionFrom = 1, versionTo = 2, statement = "ALTER TABLE ble_trigger ADD COLUMN trigger_end_date TEXT"),
                @TableUpdate(versionFrom = 1, versionTo = 2, statement = "ALTER TABLE ble_trigger ADD COLUMN rate_control_id TEXT "),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "ALTER TABLE ble_trigger ADD COLUMN trigger_namespace TEXT "),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "ALTER TABLE ble_trigger ADD COLUMN trigger_instance_id TEXT "),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "ALTER TABLE ble_trigger ADD COLUMN trigger_type INTEGER "),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "ALTER TABLE ble_trigger ADD COLUMN uuid TEXT "),
                // SQLite before 3.35 has no DROP COLUMN, so enabled is dropped by copying the rows to a
                // table without it.
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "CREATE TABLE ble_trigger_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, major INTEGER NOT NULL, minor INTEGER NOT NULL, uuid TEXT, current_state INTEGER NOT NULL, trigger_states INTEGER NOT NULL, trigger_proximity INTEGER NOT NULL, current_distance INTEGER NOT NULL, trigger_start_date TEXT, trigger_end_date TEXT, server_id TEXT NOT NULL, rate_control_id TEXT, trigger_namespace TEXT, trigger_instance_id TEXT, trigger_type INTEGER, UNIQUE (server_id))"),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "INSERT INTO ble_trigger_v3 SELECT _id, major, minor, uuid, current_state, trigger_states, trigger_proximity, current_distance, trigger_start_date, trigger_end_date, server_id, rate_control_id, trigger_namespace, trigger_instance_id, trigger_type FROM ble_trigger"),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "DROP TABLE ble_trigger"),
                @TableUpdate(versionFrom = 2, versionTo = 3, statement = "ALTER TABLE ble_trigger_v3 RENAME TO ble_trigger"),
                @TableUpdate(versionFrom = 3, versionTo = 4, statement = "ALTER TABLE ble_trigger ADD COLUMN dwell_time INTEGER "),
                @TableUpdate(versionFrom = 3, versionTo = 4, statement = "ALTER TABLE ble_trigger ADD COLUMN dwell_time_first_seen INTEGER "),
                @TableUpdate(versionFrom = 3, versionTo = 4, statement = "ALTER TABLE ble_trigger ADD COLUMN dwell_time_last_seen INTEGER ")
        })
public abstract class AbstractBleTrigger implements Parcelable, ISqliteStorable, IReportable {

    // Keys of the server data JSON. KEY_MAJOR, KEY_MINOR, KEY_UUID, KEY_TRIGGER_STATES and
    // KEY_TRIGGER_PROXIMITY also name reporting properties in getProperties; KEY_TRIGGER_ID is
    // used only for reporting.
    private static final String KEY_MAJOR = "major";
    private static final String KEY_MINOR = "minor";
    private static final String KEY_INSTANCE_ID = "instance";
    private static final String KEY_NAMESPACE = "namespace";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_TRIGGER_STATES = "trigger_on";
    private static final String KEY_TRIGGER_PROXIMITY = "trigger_range";
    private static final String KEY_TRIGGER_ID = "triggerId";
    private static final String KEY_DWELL_TIME = "dwell";

    // The same strings are accepted from trigger_on and trigger_range and written back when
    // reporting; VALUE_UNKNOWN is only ever produced for reporting, never accepted on input.
    private static final String VALUE_IN_RANGE = "in";
    private static final String VALUE_OUT_OF_RANGE = "out";
    private static final String VALUE_IN_AND_OUT_OF_RANGE = "in_and_out";
    private static final String VALUE_NEAR = "near";
    private static final String VALUE_FAR = "far";
    private static final String VALUE_IMMEDIATE = "immediate";
    private static final String VALUE_UNKNOWN = "unknown";

    // Eddystone ids are reported under these keys rather than the JSON keys instance and
    // namespace.
    private static final String REPORTING_KEY_INSTANCE_ID = "deviceinstance";

    private static final String REPORTING_KEY_NAMESPACE = "devicenamespace";
    // Bit flags: the trigger-states mask may hold either or both (in_and_out is 0x01 | 0x02 =
    // 0x03), while the current state holds a single one.
    public static final int STATE_IN_RANGE = 0x01;
    public static final int STATE_OUT_OF_RANGE = 0x02;

    private int mId;
    private int mMajor;
    private int mMinor;
    private int mCurrentState;
    // Final, so each constructor assigns it exactly once; in the TriggerModel constructor every
    // branch either assigns it or throws.
    private final int mTriggerStates;

    // Both proximities are persisted and parceled as Proximity ordinals.
    private Proximity mTriggerProximity;
    private Proximity mCurrentProximity;

    private String mServerId;
    /**
     * When the advert was first seen
     */
    private int mDwellTimeFirstSeen = 0;
    private int mDwellTimeLastSeen = 0;

    /**
     * The dwell time specified by the Ble trigger details on the backend.
     */
    private int mDwellTime = 0;


    // Schedule dates are kept as strings in TriggerScheduleParser's format so they go straight
    // into TEXT columns and the Parcel; they stay empty when no schedule was parsed or set.
    private String mStartDate = "";
    private String mEndDate = "";
    private String mRateControlId = "";

    // Neither parceled nor stored: each constructor makes its own, so the date getters and setters
    // work whichever way the trigger was built.
    private TriggerScheduleParser mScheduleParser;

    // Empty defaults mean that, when built from ints or a TriggerModel, a trigger of one beacon
    // type still holds non-null strings for the other type's fields.
    private String mUuid = "";
    private String mNamespace = "";
    private String mInstanceId = "";

    // The int-based constructor leaves this null, so setTriggerType must be called before
    // writeToParcel or getValues, which call ordinal() on it.
    private BleTriggerType mTriggerType;

    /**
     * Create a new {@link AbstractBleTrigger}.
     * @param pId the id of the trigger in your database - if known.
     * @param pMajor the major version of the trigger.
     * @param pMinor the minor version of the trigger.
     * @param pCurrentState the current state to initialise the trigger in, should be one of
     *                      {@link AbstractBleTrigger#STATE_IN_RANGE} or
     *                      {@link AbstractBleTrigger#STATE_OUT_OF_RANGE}.
     * @param pTriggerStates the states in which to trigger the action, should be a bitmask of
     *                       {@link AbstractBleTrigger#STATE_IN_RANGE} and
     *                       {@link AbstractBleTrigger#STATE_OUT_OF_RANGE}.
     * @param pTriggerProximityIndex the index of the proximity range at which to trigger actions.
     *                               Must be a value of the {@link Proximity} enum.
     * @param pCurrentProximityIndex the index of the initial proximity range that the device is at
     *                               the beacon. Must be a value of the {@link Proximity} enum. Can
     *                               be initialised to {@link Proximity#UNKNOWN}.
     * @param pServerId the unique ID for the trigger in your back-end database.
     */
    public AbstractBleTrigger(int pId, int pMajor, int pMinor, int pCurrentState,
            int pTriggerStates, int pTriggerProximityIndex, int pCurrentProximityIndex,
            String pServerId) {
        // Only the server id is validated; the proximity indexes are checked solely by the array
        // bounds of Proximity.values(), so an index outside it throws
        // ArrayIndexOutOfBoundsException.
        Parameter.isNotNullOrEmpty(pServerId, "Server ID must not be null or empty");

        mId = pId;
        mServerId = pServerId;
        mMajor = pMajor;
        mMinor = pMinor;
        mCurrentState = pCurrentState;
        mTriggerStates =  pTriggerStates;
        // Indexes are Proximity ordinals, the same form writeToParcel and getValues store, so
        // reordering the Proximity enum would change the meaning of saved rows and parcels.
        mTriggerProximity = Proximity.values()[pTriggerProximityIndex];
        mCurrentProximity = Proximity.values()[pCurrentProximityIndex];
        mScheduleParser = new TriggerScheduleParser();
    }



    // Reads the base fields in exactly the order writeToParcel writes them, so a change to either
    // must be mirrored in the other; anything populateParcel appended follows the last int read
    // here.
    public AbstractBleTrigger(Parcel pParcel) {
        Parameter.isNotNull(pParcel, "Parcel cannot be null");
        mScheduleParser = new TriggerScheduleParser();
        // The type is first on the wire, as a BleTriggerType ordinal.
        mTriggerType = BleTriggerType.values()[pParcel.readInt()];
        mId = pParcel.readInt();
        mMajor = pParcel.readInt();
        mMinor = pParcel.readInt();
        mInstanceId = pParcel.readString();
        mNamespace = pParcel.readString();
        mUuid = pParcel.readString();
        mCurrentState = pParcel.readInt();
        mTriggerStates = pParcel.readInt();
        mTriggerProximity = Proximity.values()[pParcel.readInt()];
        mCurrentProximity = Proximity.values()[pParcel.readInt()];
        mServerId = pParcel.readString();
        mStartDate = pParcel.readString();
        mEndDate = pParcel.readString();
        mRateControlId = pParcel.readString();
        mDwellTime = pParcel.readInt();
        mDwellTimeFirstSeen = pParcel.readInt();
        mDwellTimeLastSeen = pParcel.readInt();
    }

    // Builds a trigger from a server record: the data JSON gives beacon ids, trigger_on,
    // trigger_range and dwell, and the payload JSON gives the schedule. A missing required key
    // throws JSONException from getInt or getString, and an unrecognised trigger_on or
    // trigger_range value throws IllegalArgumentException. mId stays 0.
    public AbstractBleTrigger(TriggerModel pTriggerModel) throws JSONException {
        Parameter.isNotNull(pTriggerModel, "trigger must not be null");
        JSONObject iJsonObject = new JSONObject(pTriggerModel.getDataJson());

        mServerId = pTriggerModel.getId();
        mRateControlId = pTriggerModel.getRateControlId();
        // A type that is neither IBEACON nor EDDYSTONE skips both branches below, leaving major
        // and minor at 0 and the string ids empty.
        mTriggerType = BleTriggerType.getTriggerType(pTriggerModel.getType());


        if( BleTriggerType.IBEACON == mTriggerType ) {
            mMajor = iJsonObject.getInt(KEY_MAJOR);
            mMinor = iJsonObject.getInt(KEY_MINOR);
            mUuid = iJsonObject.getString(KEY_UUID);
        } else if( BleTriggerType.EDDYSTONE == mTriggerType ) {
            mInstanceId = iJsonObject.getString(KEY_INSTANCE_ID);
            mNamespace = iJsonObject.getString(KEY_NAMESPACE);
        }

        // A server record carries no live state, so the trigger starts out of range with UNKNOWN
        // proximity.
        mCurrentState = STATE_OUT_OF_RANGE;
        mCurrentProximity = Proximity.UNKNOWN;

        String iTriggerStates = iJsonObject.getString(KEY_TRIGGER_STATES);
        String iTriggerProximity = iJsonObject.getString(KEY_TRIGGER_PROXIMITY);
        // optInt gives 0 when dwell is missing or not numeric, the same as the field default.
        mDwellTime = iJsonObject.optInt(KEY_DWELL_TIME);

        String iCurrentSchedule = pTriggerModel.getPayloadJson();
        mScheduleParser = new TriggerScheduleParser();
        // When fromJson returns null, the start and end dates keep their empty defaults.
        TriggerSchedule iSchedule = mScheduleParser.fromJson(iCurrentSchedule);

        if (iSchedule != null) {
            mStartDate = mScheduleParser.fromDateToString(iSchedule.getStartDate());
            mEndDate = mScheduleParser.fromDateToString(iSchedule.getEndDate());
        }


        // Matching is exact and case-sensitive: "in_and_out" gives 0x03, while "IN" or an empty
        // string reaches the throw.
        if (VALUE_IN_RANGE.equals(iTriggerStates)) {
            mTriggerStates = STATE_IN_RANGE;
        } else if (VALUE_OUT_OF_RANGE.equals(iTriggerStates)) {
            mTriggerStates = STATE_OUT_OF_RANGE;
        } else if (VALUE_IN_AND_OUT_OF_RANGE.equals(iTriggerStates)) {
            mTriggerStates = STATE_IN_RANGE | STATE_OUT_OF_RANGE;
        } else {
            throw new IllegalArgumentException("Unknown trigger state: " + iTriggerStates);
        }

        // Only near, far and immediate are accepted, so a trigger_range of "unknown" throws even
        // though reporting can emit that value.
        if (VALUE_NEAR.equals(iTriggerProximity)) {
            mTriggerProximity = Proximity.NEAR;
        } else if (VALUE_FAR.equals(iTriggerProximity)) {
            mTriggerProximity = Proximity.FAR;
         } else if (VALUE_IMMEDIATE.equals(iTriggerProximity)) {
            mTriggerProximity = Proximity.IMMEDIATE;
        } else {
            throw new IllegalArgumentException("Unknown trigger proximity: " + iTriggerProximity);
        }
    }


    /**
     * The id of the trigger in your database - if known.
     * @return the id of the trigger.
     */
    public int getId() {
        return mId;
    }

    /**
     * The uuid of the ibeacon trigger.
     * @return the uuid of the trigger.
     */
    public String getUuid() {
        return mUuid;
    }


    /**
     * Sets the uuid of the ibeacon trigger.
     * @param pUuid the uuid of the trigger.
     */
    public void setUuid(String pUuid) {
        mUuid = pUuid;
    }
    /**
     * The states in which to trigger the action, indicated by a bitmask of
     * {@link AbstractBleTrigger#STATE_IN_RANGE} and {@link AbstractBleTrigger#STATE_OUT_OF_RANGE}.
     * @return the bitmask of trigger states.
     */
    public int getTriggerStates() {
        return mTriggerStates;
    }

    /**
     * The major version of the trigger.
     * @return the major version.
     */
    public int getMajor() {
        return mMajor;
    }

    /**
     * The minor version of the trigger.
     * @return the minor version.
     */
    public int getMinor() {
        return mMinor;
    }

    /**
     * The current state of the trigger. Should be one of
     * {@link AbstractBleTrigger#STATE_IN_RANGE} or
     * {@link AbstractBleTrigger#STATE_OUT_OF_RANGE}.
     * @return the current state of the trigger.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * The proximity range at which to trigger actions. Must be a value of the {@link Proximity}
     * enum.
     * @return the proximity at which to trigger actions.
     */
    public Proximity getTriggerProximity() {
        return mTriggerProximity;
    }

    /**
     * The unique identifier of the trigger on your back-end database.
     * @return the unique back-end ID of the beacon.
     */
    public String getServerId() {
        return mServerId;
    }

    /**
     * The current proximity range of the trigger. Must be a value of the {@link Proximity} enum.
     * @return the current proximity range of the trigger.
     */
    public Proximity getCurrentProximity() {
        return mCurrentProximity;
    }

    /**
     * Set the current state of the trigger. Should be one of
     * {@link AbstractBleTrigger#STATE_IN_RANGE} or {@link AbstractBleTrigger#STATE_OUT_OF_RANGE}.
     * @param pState the state to set.
     */
    public void setState(int pState) {
        mCurrentState = pState;
    }

    /**
     * The current proximity range of the trigger. Must be a value of the {@link Proximity} enum.
     * @param pCurrentProximity the current proximity range to set.
     */
    public void setCurrentProximity(Proximity pCurrentProximity) {
        mCurrentProximity = pCurrentProximity;
    }

    // Parses the stored string on every call, so the result follows the latest setStartDate or the
    // server schedule.
    public Date getStartDate() {
        return mScheduleParser.fromStringToDate(mStartDate);
    }

    // The setter formats through the same parser the getter reads with, so a date survives the
    // round trip through the string field.
    public void setStartDate(Date pStartDate) {
        mStartDate = mScheduleParser.fromDateToString(pStartDate);
    }

    public Date getEndDate() {
        return mScheduleParser.fromStringToDate(mEndDate);
    }

    public void setEndDate(Date pEndDate) {
        mEndDate = mScheduleParser.fromDateToString(pEndDate);
    }

    public String getRateControlId() {
        return mRateControlId;
    }

    public void setRateControlId(String pRateControlId) {
        mRateControlId = pRateControlId;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public void setNamespace(String pNamespace) {
        mNamespace = pNamespace;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setInstanceId(String pInstanceId) {
        mInstanceId = pInstanceId;
    }

    public BleTriggerType getTriggerType(){
        return mTriggerType;
    }

    // Takes an ordinal, the form kept in the trigger_type column and the Parcel, so a stored value
    // can be restored directly; an ordinal outside BleTriggerType.values() throws
    // ArrayIndexOutOfBoundsException.
    public void setTriggerType(int pTriggerTypeOrdinal){
        mTriggerType = BleTriggerType.values()[pTriggerTypeOrdinal];
    }

    public int getDwellTime() {
        return mDwellTime;
    }

    public void setDwellTime(int pDwellTime) {
        this.mDwellTime = pDwellTime;
    }

    public void setDwellTimeFirstSeen(int pDwellTimeFirstSeen) {
        this.mDwellTimeFirstSeen = pDwellTimeFirstSeen;
    }

    public int getDwellTimeFirstSeen() {
        return mDwellTimeFirstSeen;
    }

    public void setDwellTimeLastSeen(int pDwellTimeLastSeen) {
        this.mDwellTimeLastSeen = pDwellTimeLastSeen;
    }

    public int getDwellTimeLastSeen() {
        return mDwellTimeLastSeen;
    }

    // The subclass fills the map first, then the base keys are added through
    // addPropertyOrThrowIfPresent, so a subclass entry under a base key such as major ends in
    // IllegalStateException. Which beacon ids are added follows mTriggerType; a type of neither
    // kind adds only triggerId, trigger_on and trigger_range.
    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> iProperties = new HashMap<>();

        populateReportingProperties(iProperties);

        if( BleTriggerType.IBEACON == mTriggerType ) {
            addPropertyOrThrowIfPresent(KEY_UUID, mUuid.toString(), iProperties);
            // Major and minor are reported as decimal strings, for example 12 becomes "12".
            addPropertyOrThrowIfPresent(KEY_MAJOR, String.valueOf(mMajor), iProperties);
            addPropertyOrThrowIfPresent(KEY_MINOR, String.valueOf(mMinor), iProperties);
        } else if( BleTriggerType.EDDYSTONE == mTriggerType ) {
            addPropertyOrThrowIfPresent(REPORTING_KEY_INSTANCE_ID, mInstanceId, iProperties);
            addPropertyOrThrowIfPresent(REPORTING_KEY_NAMESPACE, mNamespace, iProperties);
        }
        addPropertyOrThrowIfPresent(KEY_TRIGGER_ID, mServerId, iProperties);
        addPropertyOrThrowIfPresent(KEY_TRIGGER_STATES, getHumanReadableTriggerStates(), iProperties);
        addPropertyOrThrowIfPresent(KEY_TRIGGER_PROXIMITY, getHumanReadableTriggerRange(), iProperties);

        return iProperties;
    }

    // Subclass hooks: populateParcel and populateContentValues run after the base fields are
    // written, populateReportingProperties before the base properties are added.
    public abstract void populateParcel(Parcel pDest);

    public abstract void populateReportingProperties(Map<String, Object> pProperties);

    public abstract void populateContentValues(ContentValues pValues);
    @Override
    public int describeContents() {
        return 0;
    }

    // The write order here is the wire format the Parcel constructor reads back, with
    // populateParcel's subclass data last.
    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeInt(mTriggerType.ordinal());
        pDest.writeInt(mId);
        pDest.writeInt(mMajor);
        pDest.writeInt(mMinor);
        pDest.writeString(mInstanceId);
        pDest.writeString(mNamespace);
        pDest.writeString(mUuid.toString());
        pDest.writeInt(mCurrentState);
        pDest.writeInt(mTriggerStates);
        pDest.writeInt(mTriggerProximity.ordinal());
        pDest.writeInt(mCurrentProximity.ordinal());
        pDest.writeString(mServerId);
        pDest.writeString(mStartDate);
        pDest.writeString(mEndDate);
        pDest.writeString(mRateControlId);
        pDest.writeInt(mDwellTime);
        pDest.writeInt(mDwellTimeFirstSeen);
        pDest.writeInt(mDwellTimeLastSeen);
        populateParcel(pDest);
    }

    @Override
    public String getTableName() {
        return "ble_trigger";
    }

    // Keys must match the @Table column names; enums go in as ordinals. populateContentValues runs
    // last, and because ContentValues.put replaces an existing key, a subclass using a base column
    // name overrides the base value.
    @Override
    public ContentValues getValues() {
        ContentValues iValues = new ContentValues();


        iValues.put("trigger_type", mTriggerType.ordinal());
        iValues.put("major", mMajor);
        iValues.put("minor", mMinor);
        iValues.put("trigger_instance_id", mInstanceId);
        iValues.put("trigger_namespace", mNamespace);
        iValues.put("uuid", mUuid);
        iValues.put("current_state", mCurrentState);
        iValues.put("trigger_states", mTriggerStates);
        iValues.put("trigger_proximity", mTriggerProximity.ordinal());
        iValues.put("current_distance", mCurrentProximity.ordinal());
        iValues.put("server_id", mServerId);
        iValues.put("trigger_start_date", mStartDate);
        iValues.put("trigger_end_date", mEndDate);
        iValues.put("rate_control_id", mRateControlId);
        iValues.put("trigger_start_date", mStartDate);
        iValues.put("trigger_end_date", mEndDate);
        iValues.put("dwell_time", mDwellTime);
        iValues.put("dwell_time_first_seen", mDwellTimeFirstSeen);
        iValues.put("dwell_time_last_seen", mDwellTimeLastSeen);
        populateContentValues(iValues);

        return iValues;
    }

    // Selects this trigger's row by server_id, the table's unique key, for example server id a'b
    // becomes server_id = 'a''b'.
    @Override
    public String getWhereClause() {
        String iServerId = getServerId();
        // Single quotes are doubled so the id stays inside the SQL string literal
        return  String.format(Locale.UK, "%s = '%s'",
                "server_id",
                iServerId == null ? null : iServerId.replace("'", "''"));
    }

    // Matches the whole mask exactly, 0x01 to in, 0x02 to out and 0x03 to in_and_out; any other
    // mask, such as 0, throws IllegalStateException, which getProperties passes on to its caller.
    private String getHumanReadableTriggerStates() {
        String iTriggerStates;
        if (mTriggerStates == STATE_IN_RANGE) {
            iTriggerStates = VALUE_IN_RANGE;
        } else if (mTriggerStates == STATE_OUT_OF_RANGE) {
            iTriggerStates = VALUE_OUT_OF_RANGE;
        } else if (mTriggerStates == (STATE_IN_RANGE | STATE_OUT_OF_RANGE)) {
            iTriggerStates = VALUE_IN_AND_OUT_OF_RANGE;
        } else {
            throw new IllegalStateException("Unexpected set of trigger states");
        }

        return iTriggerStates;
    }

    // Unlike the states mapping this never throws: UNKNOWN, or any value beyond the three listed,
    // is reported as unknown.
    private String getHumanReadableTriggerRange() {
        String iTriggerRange;
        if (mTriggerProximity == Proximity.IMMEDIATE) {
            iTriggerRange = VALUE_IMMEDIATE;
        } else if (mTriggerProximity == Proximity.NEAR) {
            iTriggerRange = VALUE_NEAR;
        } else if (mTriggerProximity == Proximity.FAR) {
            iTriggerRange = VALUE_FAR;
        } else {
            iTriggerRange = VALUE_UNKNOWN;
        }

        return iTriggerRange;
    }

    // Uses only mServerId, matching equals; for a non-null id with hash h the result is 31 * 1 +
    // h, and 31 for a null id.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mServerId == null) ? 0 : mServerId.hashCode());
        return result;
    }

    // Demands the exact same runtime class, so two different subclasses sharing a server id are
    // not equal even though their hash codes match.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AbstractBleTrigger other = (AbstractBleTrigger) obj;
        if (mServerId == null) {
            if (other.mServerId != null)
                return false;
        } else if (!mServerId.equals(other.mServerId))
            return false;
        return true;
    }

    // Guards the base reporting keys against entries the subclass put in earlier, and would also
    // throw if a base key were added twice.
    private void addPropertyOrThrowIfPresent(String pKey, String pValue,
            Map<String, Object> pProperties) {
        if (pProperties.containsKey(pKey)) {
            throw new IllegalStateException(
                    "Must not override reserved reporting property with "
                            + "key \""
                            + pKey
                            + "\"");
        }

        pProperties.put(pKey, pValue);
    }

}
