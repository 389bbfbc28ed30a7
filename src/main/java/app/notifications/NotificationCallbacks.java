package app.notifications;

import pushsettings.RegistrationListener;

/**
 * Holds the app's listener for the push library, set by HomeActivity.
 */
public class NotificationCallbacks {

    public static RegistrationListener listener;
}
