/*
 * Declares the single-method callback that delivers a push token string.
 */
package com.melvovio.notifications;

public interface PushCallbacks {
	interface TokenListener {
		void onToken(String token);
	}
}
