package com.melvovio.notifications;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import analytics.AnalyticsTracker;
import app.utils.AppLog;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
	public static final String TAG = FirebaseMessagingService.class.getName();
	public FirebaseMessagingService() {
	}
	
	@Override
	public void onMessageReceived(final RemoteMessage remoteMessage) {
		Log.d(TAG, "Received a remote message");
		
		// Only the data payload is read, so a message without data keys is logged as invalid and
		// has no other effect.
		if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
			// Dump the contents of the message for logging and debugging
			Map<String, String> map = remoteMessage.getData();
			for (String key : map.keySet()) {
				// Every key and value is written to the verbose log, including titles and bodies.
				AppLog.verbose(TAG, "key = [" + key + "] value = " + map.get(key));
			}
			
			// Check the key 'CONFIG_STATE' to see if the configuration state has been flagged as stale.
			// If so, flag this in preferences.
			if (remoteMessage.getData().containsKey("CONFIG_STATE")) {
				AppLog.verbose(TAG, "remoteMessage contains CONFIG_STATE");
				// Only the presence of CONFIG_STATE matters and its value is ignored; the stale
				// flag is only ever set true here, and apply() writes it asynchronously.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				sharedPreferences.edit().putBoolean("CONFIG_STALE", true).apply();
			}
			
			// The 'mxd_type' key categorizes the notification; each type is handled differently
			if (remoteMessage.getData().containsKey("mxd_type")) {
				String type = remoteMessage.getData().get("mxd_type");
				AppLog.verbose(TAG, "remoteMessage contains mxd_type [" + type + "]");
				// Types are matched case-insensitively, so "ping" and "PING" behave the same; an
				// unknown type is only logged.
				if ("ANALYTIC".equalsIgnoreCase(type)) {
					// Forward the event name provided to analytics.
					Bundle bundle = new Bundle();
					// If mxd_event is absent, the bundle holds a null value under mxd_event.
					bundle.putString("mxd_event", remoteMessage.getData().get("mxd_event"));
					
					AnalyticsTracker.logEvent("Notification_Triggered_Analytic", bundle);
					Log.d(TAG, "ANALYTIC NOTIFICATION: " + remoteMessage.getData().get("mxd_event"));
				} else if ("PING".equalsIgnoreCase(type)) {
					Log.d(TAG, "PING NOTIFICATION");
				} else if ("DEBUG".equalsIgnoreCase(type)) {
					
					Log.d(TAG, "DEBUG NOTIFICATION");
				} else if ("SIMPLE".equalsIgnoreCase(type)) {
					// SIMPLE, URL, DEEPLINK and MONITOR all make the same display call with the
					// whole message.
					Log.d(TAG, "SIMPLE NOTIFICATION");
					// Display the notification
					TokenRegistrar.getInstance().showLocalNotification(FirebaseMessagingService.this, remoteMessage);
				} else if ("URL".equalsIgnoreCase(type)) {
					Log.d(TAG, "URL NOTIFICATION");
					// Display the notification
					TokenRegistrar.getInstance().showLocalNotification(FirebaseMessagingService.this, remoteMessage);
				} else if ("DEEPLINK".equalsIgnoreCase(type)) {
					Log.d(TAG, "DEEP_LINK NOTIFICATION");
					// Display the notification
					TokenRegistrar.getInstance().showLocalNotification(FirebaseMessagingService.this, remoteMessage);
				} else if ("MONITOR".equalsIgnoreCase(type)) {
					// MONITOR messages are logged under the LINE_STATUS label.
					Log.d(TAG, "LINE_STATUS NOTIFICATION");
					// Display the notification
					TokenRegistrar.getInstance().showLocalNotification(FirebaseMessagingService.this, remoteMessage);
				} else {
					Log.d(TAG, "TYPE NOT RECOGNISED");
				}
			}
		} else {
			AppLog.error(TAG, "Notification received but invalid");
		}
	}
	
	
	@Override
	public void onNewToken(String token) {
		AppLog.debug(TAG, "onNewToken");
		// The token argument is not used; a fresh fetch is made and the callback decides whether
		// to register again.
		TokenRegistrar tr = TokenRegistrar.getInstance();
		// Fetch the token and determine whether the registration should be sent again,
		// based upon the token hash and the refresh interval
		tr.requestToken(
				new TokenRegistrationCallback(tr, this)
		);
	}
}
