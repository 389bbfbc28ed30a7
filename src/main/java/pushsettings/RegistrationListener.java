package pushsettings;

/**
 * Marks the app's push-registration listener (app.utils.NotificationInitializer).
 */
public interface RegistrationListener {
}
