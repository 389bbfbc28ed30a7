package config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's remote settings: values come from Firebase Remote Config, which answers from the
 * defaults XML (defaultsResId, set by the Application) until a fetch brings newer values.
 * Listeners given to whenReady run once the first fetch has finished, at once if it already has.
 */
public class RemoteConfig {

    /** The defaults XML resource; set before the first getInstance(). */
    public static int defaultsResId;

    private static RemoteConfig instance;

    private final FirebaseRemoteConfig config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<OnCompleteListener<Boolean>> readyListeners = new ArrayList<>();
    private int appliedDefaultsResId;
    private Task<Boolean> fetchTask;
    private boolean ready;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        instance.applyDefaults();
        return instance;
    }

    private RemoteConfig() {
        config = FirebaseRemoteConfig.getInstance();
    }

    private void applyDefaults() {
        if (defaultsResId != 0 && appliedDefaultsResId != defaultsResId) {
            appliedDefaultsResId = defaultsResId;
            config.setDefaultsAsync(defaultsResId);
        }
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public long getLong(String key) {
        return config.getLong(key);
    }

    /** Fetches and activates newer values; onDone runs when the fetch has finished, even if it failed. */
    public void fetch(Runnable onDone) {
        fetch(task -> onDone.run());
    }

    public void fetch(OnCompleteListener<Boolean> onDone) {
        Task<Boolean> task = config.fetchAndActivate();
        task.addOnCompleteListener(done -> {
            List<OnCompleteListener<Boolean>> waiting;
            synchronized (readyListeners) {
                fetchTask = done;
                ready = true;
                waiting = new ArrayList<>(readyListeners);
                readyListeners.clear();
            }
            for (OnCompleteListener<Boolean> listener : waiting) {
                listener.onComplete(done);
            }
            if (onDone != null) {
                onDone.onComplete(done);
            }
        });
    }

    public void whenReady(Runnable listener) {
        whenReady(task -> listener.run());
    }

    public void whenReady(OnCompleteListener<Boolean> listener) {
        Task<Boolean> done;
        synchronized (readyListeners) {
            if (!ready) {
                readyListeners.add(listener);
                return;
            }
            done = fetchTask;
        }
        listener.onComplete(done);
    }

    public void onReady(Runnable listener) {
        whenReady(listener);
    }

    public void addOnFetchListener(Runnable listener) {
        whenReady(listener);
    }

    /** Runs work off the main thread, one job after the other. */
    public void submit(Runnable work) {
        executor.submit(work);
    }
}
