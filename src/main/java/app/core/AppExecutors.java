package app.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class AppExecutors {

  /**
   * Executor that runs a task on the main thread.
   */
  public static final Executor mainThreadExecutor = new Executor() {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
      // Posting queues the task on the main looper, so it runs later even when execute is called
      // from the main thread.
      handler.post(command);
    }
  };

  /**
   * Executor that will run on the calling thread.
   */
  public static final Executor directExecutor = new Executor() {
    @Override
    public void execute(@NonNull Runnable command) {
        // Runs synchronously, so the task has finished before execute returns.
        command.run();
    }
  };
}
