/*
 * Logs a Notification_Deleted analytics event with the message id carried by an intent whose
 * action is notification_cancelled; intents with any other action are ignored.
 */
package com.teldera.buslondon.library.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import analytics.AnalyticsTracker;

public class NotificationDeleteBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the literal on the left, a null action gives false instead of throwing.
        if ("notification_cancelled".equals(intent.getAction())) {
            // A missing extra gives a null id, and the event is still logged.
            String messageId = intent.getStringExtra("messageid");
            Bundle bundle = new Bundle();
            bundle.putString("messageid", messageId);
            AnalyticsTracker.logEvent("Notification_Deleted", bundle);
        }
    }
}
