package lifecycle;

/**
 * Told when the whole app comes to the foreground or goes to the background.
 */
public interface AppLifecycleListener {

    void onAppForeground();

    void onAppBackground();
}
