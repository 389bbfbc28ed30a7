/*
 * A shared object that starts push-token registration and stores the registration URL in the
 * notification config. It is created on first getInstance. register asks the
 * PushNotificationHandler's delegate for a token. updateRegisterUrl writes the URL from ApiUrls
 * under the key "url".
 */
package app.utils;

import android.app.Activity;
import android.content.Context;

import com.melvovio.notifications.PushNotificationHandler;
import com.melvovio.notifications.TokenRegistrar;
import com.melvovio.notifications.TokenRegistrationCallback;

import java.util.Objects;

import app.notifications.NotificationConfig;

public class NotificationRegistrar {

    public static NotificationRegistrar instance;

    public static NotificationRegistrar getInstance() {
        if (instance == null) {
            instance = new NotificationRegistrar();
        }
        return instance;
    }

    public boolean registered = false;

    public PushNotificationHandler handler;

    /** A tapped notification waits to be opened once the screen is ready. */
    public boolean actionPending;

    public NotificationRegistrar() {
        // The handler singleton is captured once, when the object is constructed, and both methods
        // use that reference.
        this.handler = PushNotificationHandler.getInstance();
    }

    public void register(Activity activity) {

        Logger.log("j","register");

        PushNotificationHandler notifications = this.handler;
        // Throws ClassCastException if the delegate is not a TokenRegistrar.
        TokenRegistrar registrar = (TokenRegistrar) notifications.delegate;
        // The callback receives both the registrar and the activity; the token request is
        // asynchronous, so register returns before any token exists.
        registrar.requestToken(new TokenRegistrationCallback(registrar, activity));
    }

    public void updateRegisterUrl(Context context) {

        Logger.log("j","updateRegisterUrl");

        PushNotificationHandler notifications = this.handler;
        String registerUrl = ApiUrls.INSTANCE.registerUrl();
        // A null handler throws NullPointerException here, before anything is written.
        Objects.requireNonNull(notifications);

        NotificationConfig.putString(context, "url", registerUrl);
    }

}
