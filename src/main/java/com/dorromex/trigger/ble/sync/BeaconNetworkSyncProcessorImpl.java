/*
 * Syncs stored beacon networks with the server. synchronise asks the injected requester for the
 * network list and, on success, replaces the whole local table with it. Dagger fills both fields
 * through member injection after construction, so they must be set before synchronise runs.
 */
package com.dorromex.trigger.ble.sync;

import android.content.Context;
import android.util.Log;

import com.dorromex.tappointauth.sync.ISyncProcessor;
import com.dorromex.trigger.ble.BleTriggerDependencyFactory;
import com.dorromex.trigger.ble.model.dao.interfaces.BeaconNetworkDao;

import javax.inject.Inject;

public class BeaconNetworkSyncProcessorImpl implements ISyncProcessor {

    public static final String SYNC_TYPE = "beacon_network";

    private static final String TAG = BeaconNetworkSyncProcessorImpl.class.getSimpleName();

    @Inject
    BeaconNetworkSyncRequester mRequester;
    @Inject
    Context mContext;

    @Override
    public void synchronise(String syncType) {
        Log.d(TAG, "Syncing " + SYNC_TYPE);
        BeaconNetworkSyncResultContainer result = mRequester.syncBeaconNetwork();

        // On failure nothing is deleted, so previously stored networks remain.
        if(result.isSuccessful()) {
            BeaconNetworkDao dao = getBeaconNetworkDao();
            // Deleting before inserting makes the local table an exact copy of the server list,
            // including removals.
            dao.deleteAll();
            dao.insert(result.getBeaconNetworks());
        }
    }

    @Override
    public String getSyncType() {
        return SYNC_TYPE;
    }

    protected BeaconNetworkDao getBeaconNetworkDao() {
        BleTriggerDependencyFactory factory = new BleTriggerDependencyFactory();
        return factory.getBeaconNetworkDao(mContext);
    }
}
