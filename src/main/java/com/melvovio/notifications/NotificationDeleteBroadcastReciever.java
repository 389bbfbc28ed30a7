/*
 * Handles broadcasts whose action is "notification_cancelled" by logging a Notification_Deleted
 * analytics event with the intent's "messageid" extra, and ignores every other action. If that
 * extra is missing, the event carries a null messageid.
 */
package com.melvovio.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import analytics.AnalyticsTracker;
import app.utils.AppLog;

public class NotificationDeleteBroadcastReciever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("notification_cancelled".equals(intent.getAction())) {
			AppLog.debug("NotificationDeleteBroadcastReciever", "Notification dismissed");
			String msgId = intent.getStringExtra("messageid");
			Bundle bundle = new Bundle();
			bundle.putString("messageid", msgId);
			AnalyticsTracker.logEvent("Notification_Deleted", bundle);
		}
	}
}
