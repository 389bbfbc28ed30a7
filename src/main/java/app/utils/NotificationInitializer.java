/*
 * A registration listener whose constructor accepts a NotificationRegistrar but keeps nothing.
 */
package app.utils;

import pushsettings.RegistrationListener;

public class NotificationInitializer implements RegistrationListener {

    public NotificationInitializer(NotificationRegistrar registrar) {
    }
}
