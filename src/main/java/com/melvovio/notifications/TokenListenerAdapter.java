/*
 * Adapts a PushNotificationHandler.TokenListener to PushCallbacks.TokenListener so it can receive
 * tokens, passing each token it is given straight to the wrapped callback.
 */
package com.melvovio.notifications;

public class TokenListenerAdapter implements PushCallbacks.TokenListener {

    public final PushNotificationHandler.TokenListener callback;

    public TokenListenerAdapter(PushNotificationHandler pushNotificationHandler, PushNotificationHandler.TokenListener tokenListener) {
        callback = tokenListener;
    }

    @Override
    public void onToken(String token) {
        callback.onToken(token);
    }
}
