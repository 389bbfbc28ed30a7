package app.utils;

/**
 * The same debug log as AppLog, under the name CommsTask, LocationHelper, NotificationRegistrar,
 * SessionTracker and some screens use: every member is AppLog's.
 */
public final class Logger extends AppLog {

    private Logger() {
    }
}
