package app.core;

import androidx.annotation.NonNull;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments.
 */
public final class Preconditions {

  /**
   * Ensures the truth of an expression.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgument(boolean expression, @NonNull String errorMessage) {
    // The caller builds the message even when the check passes, so keep it cheap to compute.
    if (!expression) {
      throw new IllegalArgumentException(errorMessage);
    }
  }
}
