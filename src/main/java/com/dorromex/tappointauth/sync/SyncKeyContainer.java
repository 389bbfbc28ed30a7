/*
 * Collects sync key strings in a synchronised set, rejecting null or empty keys and dropping
 * duplicates; getSyncKeys returns the set's own iterator.
 */
package com.dorromex.tappointauth.sync;

import com.dorromex.utility.Parameter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.inject.Inject;

public class SyncKeyContainer {

    private Set<String> mSyncKeySet = Collections.synchronizedSet(new HashSet<String>());

    @Inject
    public SyncKeyContainer() {
    }

    public void addSyncKey(String syncKey) {
        // Invalid keys are rejected before the set is touched.
        Parameter.isNotNullOrEmpty(syncKey, "Sync key must not be null or empty");

        mSyncKeySet.add(syncKey);
    }

    public Iterator<String> getSyncKeys() {
        return mSyncKeySet.iterator();
    }

}
