package com.dorromex.geo;

/**
 * <p>
 *
 * {@link ScheduleManager} handles scheduling work by setting alarms and timers, such as
 * scheduling a geofence reset, or starting the retry process for fetching the location the device.
 *
 * </p>
 *
 */
public interface ScheduleManager {

	/**
	 * Receives the end of each retry timer started by startLocationRetry.
	 */
	public interface ScheduleManagerTimerListener {

		/**
		 * Called once per fired retry timer.
		 */
		public void onTimerEnded();

    }

	/**
	 * Set an alarm to reset the geofence
	 */
	public void setNextGeofenceReset();

	/**
	 * Sets a local timer.
	 * when the timer ends {@link ScheduleManagerTimerListener} is notified via
	 * onTimerEnded callback
	 */
	public void startLocationRetry();

	/**
	 * @return number of times the retry timer has fired since last time
	 * 			resetRetryCount was called
	 */
	public int getRetryCount();

	/**
	 * Set the retry count to zero
	 */
	public void resetRetryCount();

	/**
	 * Set a listener for the timers call backs
	 *
	 * @param timerListener Callbacks listener
	 */
	public void setTimerListener(ScheduleManagerTimerListener timerListener);
}
