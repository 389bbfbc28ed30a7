package com.dorromex.reporting;

/**
 * Schedule manager
 */
public interface ScheduleManager {

    /**
     * Start the location retry
     *
     * @param locationRetryTime the location retry time
     */
    void startLocationRetry(final long locationRetryTime);

    /**
     * Get the current retry count
     *
     * @return the current retry count
     */
    int getRetryCount();

    /**
     * Reset the retry count to 0.
     */
    void resetRetryCount();

    /**
     * Set the timer listener
     *
     * @param timerListener the new timer listener
     */
    void setTimerListener(ScheduleManagerTimerListener timerListener);

    /**
     * Interface for listening to when timers have ended
     */
    interface ScheduleManagerTimerListener {
        /**
         * Method called when the timer has ended
         */
        void onTimerEnded();
    }
}
