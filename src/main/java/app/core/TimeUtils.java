/*
 * Gives the milliseconds elapsed since an elapsedRealtimeNanos reading; for example, 2,500,000 ns
 * gives 2.5.
 */
package app.core;

import android.os.SystemClock;

public final class TimeUtils {
  public static final int NONE = 0;
  public static final double NANOS_TO_MILLIS = 1.0 / Math.pow(10, 6);
  public static double millisSince(long nanosStart) {
    final long nanosDiff = SystemClock.elapsedRealtimeNanos() - nanosStart;
    return NANOS_TO_MILLIS * nanosDiff;
  }
}
