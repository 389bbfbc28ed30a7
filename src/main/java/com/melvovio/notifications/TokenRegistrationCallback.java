/*
 * Decides, when a token arrives, whether push registration should be sent again, and starts a send
 * only while no other one is marked in progress. onToken compares the token's hashCode with the
 * stored "hash" value, and the time since "last_check" with the "hrs" refresh interval from the
 * "longbow" preferences, which defaults to 4. If a send is due and pushManager.registering is
 * false, it sets that flag, requests a fresh token and passes it to sendRegistration along with
 * the test flag.
 */
package com.melvovio.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import app.utils.AppLog;

public class TokenRegistrationCallback implements PushCallbacks.TokenListener {
	
	public final Context context;
	
	public final TokenRegistrar pushManager;
	
	public TokenRegistrationCallback(TokenRegistrar pushManager, Context context) {
		this.pushManager = pushManager;
		this.context = context;
	}
	
	@Override
	public void onToken(String token) {
		AppLog.debug("com.melvovio.notifications.c", "shouldSendRegister token received");
		boolean shouldSend;
		// A null token is logged as an error and leads to no send.
		if (token != null) {
			SharedPreferences counters = context.getSharedPreferences("firebasecounters", 0);
			long lastCheck = counters.getLong("last_check", 0L);
			int tokenHash = counters.getInt("hash", 0);
			counters.getString("last_app_version", "");
			int refreshHours = context.getSharedPreferences("longbow", 0).getInt("hrs", 4);
			// A changed hash forces a send regardless of time; with nothing stored, the default 0
			// differs from nearly any real token's hash.
			if (tokenHash != token.hashCode()) {
				AppLog.debug("com.melvovio.notifications.c", "shouldSendRegister Token hash has changed");
				shouldSend = true;
			} else if (System.currentTimeMillis() - lastCheck <= refreshHours * 3600000L) {
				AppLog.debug("com.melvovio.notifications.c", "shouldSendRegister Token unchanged in last " + refreshHours + " hours");
				shouldSend = false;
			} else {
				AppLog.debug("com.melvovio.notifications.c",
						"shouldSendRegister Token hasn't been refreshed in more than " + refreshHours + " hours");
				shouldSend = true;
			}
		} else {
			AppLog.error("com.melvovio.notifications.c", "shouldSendRegister Token is null");
			shouldSend = false;
		}
		if (shouldSend) {
			// Only one registration update may be in progress at a time
			if (!pushManager.registering) {
				// Set before the asynchronous token request, so an onToken call arriving in the
				// meantime takes the no-send path.
				pushManager.registering = true;
				AppLog.debug("com.melvovio.notifications.c", "checkRegistration would like to send an update");
				// The stored string "t", in any case, enables test mode; a missing value defaults
				// to "f".
				boolean testEnabled = this.context.getSharedPreferences("firebasecounters", 0)
						.getString("notification_test_enabled", "f").equalsIgnoreCase("t");
				pushManager.requestToken(newToken -> pushManager.sendRegistration(context, testEnabled, newToken));
				// Returning here skips the "did not send" log, which every other path reaches,
				// including a due send blocked by a registration already in progress.
				return;
			}
		}
		AppLog.debug("com.melvovio.notifications.c", "checkRegistration did not send an update");
	}
}
