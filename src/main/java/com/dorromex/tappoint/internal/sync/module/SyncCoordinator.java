/*
 * Drives one sync exchange by broadcast and relays its outcome to a SyncResultListener on the UI
 * thread. synchronise stores the listener and sends an explicit broadcast to
 * SyncBroadcastReceiver. A completed transaction triggers a second broadcast with the same action
 * that also carries the transaction id. Successes and failures, whether from the transaction or
 * from the trigger library, are wrapped into runnables by the result factory and posted through
 * the UI thread dispatcher rather than invoked directly.
 */
package com.dorromex.tappoint.internal.sync.module;

import android.content.Context;
import android.content.Intent;

import com.dorromex.tappoint.internal.component.TpAuthFactory;
import com.dorromex.tappoint.internal.util.UiThreadDispatcher;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.tappointauth.sync.ISyncTransactionProgressListener;
import com.dorromex.tappointauth.sync.SyncBroadcastReceiver;
import com.dorromex.trigger.sync.ISyncResultListener;
import com.dorromex.trigger.sync.TriggerSyncNotifier;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.IntentActionBuilder;
import com.dorromex.utility.Parameter;

import java.util.List;

public class SyncCoordinator implements ISyncTransactionProgressListener, ISyncResultListener
    {
    private Context mContext;
    private TpAuthFactory mAuthFactory;
    private TriggerSyncNotifier mSyncNotifier;
    private UiThreadDispatcher mUiThreadDispatcher;
    private SyncResultListener mListener;
    private SyncResultRunnableFactory mResultFactory;

    public SyncCoordinator(final Context context,
                           final TpAuthFactory authFactory,
                           final TriggerSyncNotifier syncNotifier,
                           final UiThreadDispatcher uiThreadDispatcher,
                           final SyncResultRunnableFactory resultFactory)
        {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(authFactory, "Parameter authFactory must not be null.");
        Parameter.isNotNull(syncNotifier, "Parameter triggerSyncNotifier must not be null.");
        Parameter.isNotNull(uiThreadDispatcher, "Parameter dispatcher must not be null.");
        Parameter.isNotNull(resultFactory, "Parameter resultFactory must not be null.");

        this.mContext = context;
        this.mAuthFactory = authFactory;
        this.mSyncNotifier = syncNotifier;
        this.mUiThreadDispatcher = uiThreadDispatcher;
        this.mResultFactory = resultFactory;

        // Registering here means trigger sync results for this notifier arrive in onSyncSuccess
        // and onSyncFailure below.
        this.mSyncNotifier.setResultListener(this);
        }

    public void synchronise(final SyncResultListener listener)
        {
        Parameter.isNotNull(listener, "Parameter listener must not be null.");

        // mListener is set only here, so synchronise must be called before any callback arrives;
        // the result runnables check the listener with Parameter.isNotNull.
        this.mListener = listener;

        Intent sdkSync = new Intent(mContext, SyncBroadcastReceiver.class);
        // The action string is built from the context by IntentActionBuilder, and the intent names
        // its receiver class explicitly.
        sdkSync.setAction(IntentActionBuilder.buildAction(mContext, ".dorromex.sdk.sync.SYNC"));

        mContext.sendBroadcast(sdkSync);
        }

    @Override
    public void onTransactionComplete(String transactionId)
        {
        // Notify the trigger library that the request has been authorised using the transactionId.
        Intent sdkSync = new Intent(mContext, SyncBroadcastReceiver.class);

        sdkSync.setAction(IntentActionBuilder.buildAction(mContext, ".dorromex.sdk.sync.SYNC"));
        // The action is the same as in synchronise; only this transaction_id extra distinguishes
        // this broadcast from the first one.
        sdkSync.putExtra("transaction_id", transactionId);

        mContext.sendBroadcast(sdkSync);
        }

    @Override
    public void onTransactionFailed(final String transactionId, final TapPointError error)
        {
        // Transaction failures and sync failures produce the same failure runnable, so the
        // listener cannot tell which stage failed, and the transaction id is not passed on.
        Runnable runnable = mResultFactory.getFailureRunnable(error, mListener);
        mUiThreadDispatcher.postToUiThread(runnable);
        }

    @Override
    public void onSyncSuccess(final List<TriggerModel> triggers)
        {
        Runnable runnable = mResultFactory.getSuccessRunnable(triggers, mListener);
        mUiThreadDispatcher.postToUiThread(runnable);
        }

    @Override
    public void onSyncFailure(final TapPointError error)
        {
        Runnable runnable = mResultFactory.getFailureRunnable(error, mListener);
        mUiThreadDispatcher.postToUiThread(runnable);
        }
    }
