/*
 * Turns the server's JSON body into BeaconNetwork objects. The body must be an object with a
 * "networks" array. Each element needs string fields id, name and network_identifier, plus a
 * "config" object with beacon_profile; security_profile inside config is optional.
 */
package com.dorromex.trigger.ble.sync;

import com.dorromex.trigger.ble.model.BeaconNetwork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconNetworkSyncResultProcessor {

    private static final String JSON_NETWORKS_KEY = "networks";

    // networks
    private static final String JSON_ID_KEY = "id";
    private static final String JSON_NAME_KEY = "name";
    private static final String JSON_NETWORK_IDENTIFIER_KEY = "network_identifier";
    private static final String JSON_CONFIG_KEY = "config";

    // Config
    private static final String JSON_BEACON_PROFILE_KEY = "beacon_profile";
    private static final String JSON_SECURITY_PROFILE_KEY = "security_profile";

    public List<BeaconNetwork> processResult(String serverResult) throws JSONException {
        List<BeaconNetwork> networks = new ArrayList<>();

        JSONObject json = new JSONObject(serverResult);
        // getJSONArray throws JSONException when the key is missing or not an array, and the
        // requester turns that into a failed sync.
        JSONArray jsonNetworks = json.getJSONArray(JSON_NETWORKS_KEY);

        // Entries are converted in array order, and one malformed entry throws and discards the
        // whole list, not just that entry.
        for(int i=0; i<jsonNetworks.length(); i++) {
            networks.add(getBeaconNetwork(jsonNetworks.getJSONObject(i)));
        }

        return networks;
    }

    private BeaconNetwork getBeaconNetwork(JSONObject network) throws JSONException {
        String id = network.getString(JSON_ID_KEY);
        String name = network.getString(JSON_NAME_KEY);
        String networkIdentifier = network.getString(JSON_NETWORK_IDENTIFIER_KEY);

        JSONObject config = network.getJSONObject(JSON_CONFIG_KEY);
        String beaconProfile = config.getString(JSON_BEACON_PROFILE_KEY);
        BeaconNetwork beaconNetwork = new BeaconNetwork(id, name, networkIdentifier, beaconProfile);

        // has() guards the optional key, since getString would throw for networks that send no
        // security profile.
        if(config.has(JSON_SECURITY_PROFILE_KEY)) {
            String securityProfile = config.getString(JSON_SECURITY_PROFILE_KEY);
            beaconNetwork.setSecurityProfile(securityProfile);
        }

        return beaconNetwork;
    }
}
