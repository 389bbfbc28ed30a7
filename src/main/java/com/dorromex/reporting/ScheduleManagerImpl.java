package com.dorromex.reporting;

import android.os.Handler;
import android.os.Looper;

/**
 * Schedule manager implementation that controls a timer.  At the end of a time would call the
 * timer ended method on the timer listener.
 */
class ScheduleManagerImpl implements ScheduleManager {

    private Handler mHandler;
    private ScheduleManagerTimerListener mTimerListener;

    private int mRetryCount = 0;

    ScheduleManagerImpl() {
        // The tracker singleton is first built on whichever thread sends the first event, often a
        // worker without a Looper, so the timer runs on the main Looper.
        this.mHandler = getHandler();
    }

    @Override
    public void startLocationRetry(final long locationRetryTime) {
        // Each call posts another runnable; earlier pending retries are not cancelled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count rises only when a listener is set, so a retry with no listener uses
                // none of the budget.
                if (mTimerListener != null) {
                    mRetryCount++;
                    mTimerListener.onTimerEnded();
                }
            }
        }, locationRetryTime);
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
        this.mTimerListener = timerListener;
    }

    /**
     * Method that is called to retrieve the handler used to control the timer.
     *
     * @return a new handler.
     */
    protected Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

}
