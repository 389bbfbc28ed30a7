/*
 * Wraps a sync outcome and its listener into a Runnable, so the result can be posted to another
 * thread and delivered later. The two nested runnables check their arguments when they are
 * constructed, on the posting thread. Each run then passes the stored value to the matching
 * listener method.
 */
package com.dorromex.tappoint.internal.sync.module;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.List;

public class SyncResultRunnableFactory
    {

    /**
     * These factory methods are protected, so subclasses can override which runnable is produced.
     */
    protected Runnable getSuccessRunnable(List<TriggerModel> triggerModels, final SyncResultListener listener)
        {
        return new SyncSuccessRunnable(triggerModels, listener);
        }

    protected Runnable getFailureRunnable(TapPointError error, final SyncResultListener listener)
        {
        return new SyncFailureRunnable(error, listener);
        }

    static class SyncFailureRunnable implements Runnable
        {
        private TapPointError mSyncError;
        private SyncResultListener mListener;

        SyncFailureRunnable(final TapPointError error, SyncResultListener listener)
            {
            // Null arguments are checked here on the creating thread, before the runnable is
            // posted, rather than when it runs.
            Parameter.isNotNull(error, "Parameter syncError must not be null.");
            Parameter.isNotNull(listener, "Parameter listener must not be null.");
            this.mSyncError = error;
            this.mListener = listener;
            }

        @Override
        public void run()
            {
            mListener.onSyncFailure(mSyncError);
            }
        }

    static class SyncSuccessRunnable implements Runnable
        {
        private List<TriggerModel> mTriggers;
        private SyncResultListener mListener;

        SyncSuccessRunnable(final List<TriggerModel> triggerModels, final SyncResultListener listener)
            {
            // A success with no triggers must still supply a list, which may be empty; the list is
            // checked for null just like the listener.
            Parameter.isNotNull(triggerModels, "Parameter triggerModels must not be null.");
            Parameter.isNotNull(listener, "Parameter listener must not be null.");
            this.mTriggers = triggerModels;
            this.mListener = listener;
            }

        @Override
        public void run()
            {
            mListener.onSyncSuccess(mTriggers);
            }
        }
    }
