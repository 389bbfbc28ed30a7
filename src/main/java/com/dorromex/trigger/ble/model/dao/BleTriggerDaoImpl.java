/*
 * Queries and changes the ble_trigger table, matching stored triggers against sighted beacons.
 * Both selectMatching methods build one where clause by repeating a template joined with OR. Each
 * beacon's identifiers are bound as parameters, and the cursor goes to
 * BleTriggerDatastoreQueryHelper to become trigger objects. Other methods select in-range
 * triggers, insert, update, delete by server id, list all triggers, and check whether a server id
 * is already stored.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleTriggerDatastoreQueryHelper;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link BleTriggerDao}
 */
public class BleTriggerDaoImpl implements BleTriggerDao {

    /**
     * Each iBeacon adds one OR-ed group. The uuid is compared case-insensitively, while major and
     * minor are bound as their decimal strings.
     */
    private static final String SQL_APPLE_WHERE = "(major =? AND minor =? AND LOWER(uuid) = LOWER(?)) OR ";

    /**
     * Namespace and instance are both compared case-insensitively.
     */
    private static final String SQL_EDDYSTONE_WHERE =
        "(LOWER(trigger_namespace) = LOWER(?) AND LOWER(trigger_instance_id) = LOWER(?)) OR ";

    private static final String SQL_TRIGGER_SERVER_ID_WHERE = "server_id =?";

    /**
     * Selects rows whose current_state column is 1.
     */
    private static final String SQL_WHERE_IN_RANGE = "current_state = 1";

    private BleTriggerDatastoreQueryHelper mQueryHelper;
    private SqliteDatastore mDatastore;

    public BleTriggerDaoImpl(SqliteDatastore datastore, BleTriggerDatastoreQueryHelper queryHelper) {
        Parameter.isNotNull(datastore, "Parameter datastore must not be null.");
        Parameter.isNotNull(queryHelper, "Parameter queryHelper must not be null.");
        mQueryHelper = queryHelper;
        mDatastore = datastore;
    }

    @Override
    public List<AbstractBleTrigger> selectMatchingAppleTriggers(List<BeaconEvent> identifiers) {
        List<AbstractBleTrigger> triggers = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        List<String> sqlParams = new ArrayList<>();

        // Events of other profiles are skipped. A list with no iBeacon events leaves sqlParams
        // empty, and then no query runs and an empty list is returned.
        for (BeaconEvent identifier : identifiers) {
            if (BeaconProfile.IBEACON == identifier.getBeaconProfile()) {
                AppleBeaconDevice appleIdentifier = identifier.getAppleBeaconDevice();
                sql.append(SQL_APPLE_WHERE);

                // Three values are added per group, in the order major, minor, uuid, matching the
                // placeholders in SQL_APPLE_WHERE.
                sqlParams.add(String.valueOf(appleIdentifier.getMajor()));
                sqlParams.add(String.valueOf(appleIdentifier.getMinor()));
                sqlParams.add(appleIdentifier.getUuid());
            }
        }

        // The trailing " OR " is four characters. With two iBeacon events the builder holds "(..)
        // OR (..) OR ", and the cut leaves "(..) OR (..)".
        if (!sqlParams.isEmpty()) {
            // Strip the trailing " OR "
            String whereClause = sql.substring(0, sql.length() - 4);
            Cursor cursor =
                mDatastore.query("ble_trigger",
                    null,
                    whereClause,
                    sqlParams.toArray(new String[sqlParams.size()]),
                    null,
                    null,
                    null);

            triggers = mQueryHelper.getTriggers(cursor);
        }

        return triggers;
    }

    @Override
    public List<AbstractBleTrigger> selectMatchingEddystoneTriggers(List<BeaconEvent> identifiers) {
        List<AbstractBleTrigger> triggers = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        List<String> sqlParams = new ArrayList<>();

        for (BeaconEvent identifier : identifiers) {
            // Non-Eddystone events are skipped in the same way, so an empty or all-iBeacon list
            // runs no query.
            if (BeaconProfile.EDDYSTONE == identifier.getBeaconProfile()) {
                EddystoneBeaconDevice eddystoneIdentifier = identifier.getEddystoneBeaconDevice();
                sql.append(SQL_EDDYSTONE_WHERE);

                // Two values per group, namespace then instance, the placeholder order in
                // SQL_EDDYSTONE_WHERE.
                sqlParams.add(eddystoneIdentifier.getNamespace());
                sqlParams.add(eddystoneIdentifier.getInstance());
            }
        }

        // The same four-character cut removes the last " OR " from the joined Eddystone groups.
        if (!sqlParams.isEmpty()) {
            // Strip the trailing " OR "
            String whereClause = sql.substring(0, sql.length() - 4);
            Cursor cursor =
                mDatastore.query("ble_trigger",
                    null,
                    whereClause,
                    sqlParams.toArray(new String[sqlParams.size()]),
                    null,
                    null,
                    null);

            triggers = mQueryHelper.getTriggers(cursor);
        }

        return triggers;
    }

    @Override
    public List<AbstractBleTrigger> selectInRangeTriggers() {
        Cursor cursor = mDatastore.query("ble_trigger", null, SQL_WHERE_IN_RANGE, null, null, null,
            null);

        // Only a corruption error while reading rows is caught. In that case the cursor is closed
        // here and an empty list is returned. Any other exception propagates.
        try {
            return mQueryHelper.getTriggers(cursor);
        } catch (SQLiteDatabaseCorruptException e) {
            cursor.close();
            return new ArrayList<AbstractBleTrigger>();
        }
    }

    @Override
    public boolean updateTriggers(List<AbstractBleTrigger> triggers) {
        return mDatastore.update(triggers);
    }

    @Override
    public long insertTriggers(List<AbstractBleTrigger> triggers) {
        return mDatastore.insert(triggers);
    }

    @Override
    public int deleteTrigger(String serverId) {
        // Removes every row with this server id and returns the datastore's count of deleted rows.
        return mDatastore.delete("ble_trigger", SQL_TRIGGER_SERVER_ID_WHERE, new String[] {serverId});
    }

    @Override
    public List<AbstractBleTrigger> selectAllTriggers() {
        // Unlike the other selects, this one passes the helper's column list instead of null.
        Cursor cursor = mDatastore.query("ble_trigger",
            mQueryHelper.getColumns(),
            null,
            null,
            null,
            null,
            null);

        return mQueryHelper.getTriggers(cursor);
    }

    @Override
    public boolean isNewTrigger(String triggerServerId) {
        // Only _id is fetched because just the row count matters. The cursor is closed before
        // returning, and true means no stored trigger has this server id.
        Cursor cursor = mDatastore.query("ble_trigger",
            new String[] {"_id"},
            SQL_TRIGGER_SERVER_ID_WHERE,
            new String[] {triggerServerId},
            null,
            null,
            null);

        final int count = cursor.getCount();
        cursor.close();
        return count == 0;
    }
}
