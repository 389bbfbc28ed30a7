/*
 * Carries the outcome of one network sync: a non-null list of networks and an optional error,
 * where a null error marks success. The requester pairs failures with an empty list, but a success
 * can also hold an empty list when the server sends no networks.
 */
package com.dorromex.trigger.ble.sync;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.ble.model.BeaconNetwork;
import com.dorromex.utility.Parameter;

import java.util.List;

public class BeaconNetworkSyncResultContainer {
    private List<BeaconNetwork> mBeaconNetworks;
    private TapPointError mTapPointError;

    public BeaconNetworkSyncResultContainer(List<BeaconNetwork> beaconNetworks, TapPointError error) {
        Parameter.isNotNull(beaconNetworks, "Parameter beaconNetworks must not be null.");
        mBeaconNetworks = beaconNetworks;
        mTapPointError = error;
    }

    public List<BeaconNetwork> getBeaconNetworks() {
        return mBeaconNetworks;
    }

    public TapPointError getTapPointError() {
        return mTapPointError;
    }

    public boolean isSuccessful() {
        return mTapPointError == null;
    }
}
