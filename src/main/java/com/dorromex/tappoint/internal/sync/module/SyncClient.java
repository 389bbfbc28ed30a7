/*
 * Thin wrapper that forwards a result listener to its SyncCoordinator, which starts the sync
 * broadcast and later reports the outcome back through that listener.
 */
package com.dorromex.tappoint.internal.sync.module;

import com.dorromex.utility.Parameter;

public class SyncClient
    {

    private SyncCoordinator mSyncCoordinator;

    public SyncClient(final SyncCoordinator syncCoordinator)
        {
        Parameter.isNotNull(syncCoordinator, "Parameter syncCoordinator must not be null.");
        mSyncCoordinator = syncCoordinator;
        }

    public void synchronise(final SyncResultListener listener)
        {
        Parameter.isNotNull(listener, "Parameter listener must not be null.");
        mSyncCoordinator.synchronise(listener);
        }
    }
