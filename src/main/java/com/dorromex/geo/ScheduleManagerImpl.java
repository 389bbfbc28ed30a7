/*
 * Schedules two kinds of deferred work: a one-shot wake-up alarm that broadcasts a geohex reset
 * action to GeoBroadcastReceiver three hours ahead, and a two-second handler delay after which the
 * registered timer listener is called. Each delay that ends while a listener is set adds one to
 * the retry count, which only returns to zero through resetRetryCount.
 */
package com.dorromex.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorromex.utility.Parameter;

import java.util.Calendar;

class ScheduleManagerImpl implements ScheduleManager {

    private Context mContext;

    private Handler mHandler;

    private int mRetryCount = 0;

    private ScheduleManagerTimerListener mTimerListener;

    /**
     * Interval of hours between geofence reset.
     */
    private static final int HOURS_BETWEEN_RESETS = 3;

    /**
     * Milliseconds to wait before retrying location service.
     */
    private static final int LOCATION_RETRY_TIME = 2000;

    ScheduleManagerImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;
        // The handler comes from the overridable getHandler, and the no-argument Handler binds to
        // the calling thread's Looper, so this constructor must run on a thread that has one.
        mHandler = getHandler();
    }

    @Override
    public void setNextGeofenceReset() {
        Calendar calendar = Calendar.getInstance();
        // Wall-clock target time, for example a call at 10:15 gives an alarm at about 13:15.
        calendar.add(Calendar.HOUR, HOURS_BETWEEN_RESETS);

        Intent alarmIntent = new Intent(mContext, GeoBroadcastReceiver.class);
        alarmIntent.setAction("com.dorromex.geo.GEOHEX_RESET_ACTION");
        alarmIntent.setPackage(mContext.getPackageName());
        // The fixed request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
        // call, so AlarmManager.set replaces any earlier reset alarm instead of adding a second
        // one.
        PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP measures the time against the wall clock and wakes the device when the alarm
        // is due.
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }

    @Override
    public void startLocationRetry() {
        // Each call posts its own runnable, so two calls within two seconds fire the listener
        // twice and raise the count by two.
        mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With no listener set when the delay ends, nothing is
                                        // called and the retry count stays unchanged.
                                        if (mTimerListener != null) {
                                            mRetryCount++;
                                            mTimerListener.onTimerEnded();
                                        }
                                    }
                                }
                , LOCATION_RETRY_TIME);
    }

    @Override
    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public void resetRetryCount() {
        mRetryCount = 0;
    }

    @Override
    public void setTimerListener(ScheduleManagerTimerListener timerListener) {
        mTimerListener = timerListener;
    }

    /**
     * The getHandler() method returns a newly allocated Handler object. Subclasses can override
     * this for testability. This prevents mock heavy unit tests.
     *
     * @return a new Handler object
     */
    protected Handler getHandler() {
        return new Handler();
    }
}
