/*
 * Books future scans either as JobScheduler jobs run by BleScannerJobService or as wake-up alarms
 * delivered to BleScannerBroadcastReceiver. Regular and immediate scans go through
 * setNextScanForTime, which does nothing while beacon scanning is disabled. Otherwise it picks a
 * job when continuous scanning and the job service are both supported, an alarm at the fixed delay
 * when only continuous scanning is, and an alarm at the configured beacon scan interval when
 * neither is. Maintenance scans are alarms only, set one and a third scan intervals ahead. Each
 * job id also serves as the alarm request code, so rescheduling with the same id replaces the
 * earlier booking.
 */
package com.dorromex.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorromex.ble.interfaces.ScheduleManager;
import com.dorromex.config.BLEConfig;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.PlatformUtil;

import java.util.Calendar;

/**
 * The ScheduleManagerImpl class handles the scanning schedules for certain types of scanning
 * e.g. fixed intervals, maintenance scans etc.
 */
class ScheduleManagerImpl implements ScheduleManager {

    private static final String TAG = ScheduleManagerImpl.class.getName();

    static final int SCAN_JOB_ID = 5648;
    static final int SCAN_JOB_MAINTENANCE_ID = 5649;
    static final int SCAN_JOB_IMMEDIATE_ID = 5650;

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final int SCAN_RESTART_SCHEDULE_MILLISECONDS = 60 * 60 * 1000;
    /**
     * Slack added to the minimum latency to form the job's deadline, for example 3,600,000 + 6,000
     * = 3,606,000 ms.
     */
    private static final int SCAN_TIME_OFFSET_MILLISECONDS = 6000;
    /**
     * Two minutes: 2 × 60 × 1000 = 120,000 ms.
     */
    private static final int SCAN_RESTART_SCHEDULE_MILLISECONDS_IMMEDIATE = 2 * 60 * 1000;

    private Context mContext;
    private ConfigManager mConfigManager;

    private PlatformUtil mPlatformUtil;

    ScheduleManagerImpl(Context context, ConfigManager configManager, PlatformUtil platformUtil) {
        mContext = context;
        mConfigManager = configManager;
        mPlatformUtil = platformUtil;
    }

    @Override
    public void setNextScan() {
        setNextScanForTime(SCAN_RESTART_SCHEDULE_MILLISECONDS, SCAN_JOB_ID);
    }

    @Override
    public void setNextScanImmediate() {
        setNextScanForTime(SCAN_RESTART_SCHEDULE_MILLISECONDS_IMMEDIATE, SCAN_JOB_IMMEDIATE_ID);
    }

    @Override
    public void setNextScanMaintenance() {
        if (mPlatformUtil.supportsContinuousBleScanning()) {
            scheduleScanSupport(getMaintenanceScanWaitTime(), BleScannerConstants.ACTION_PERFORM_MAINTENANCE_SCAN, SCAN_JOB_MAINTENANCE_ID);
        }
    }

    void setNextScanForTime(int timeFromNow, int jobId) {
        BLEConfig bleConfig = mConfigManager.getBLEConfig();
        if (bleConfig.isBeaconScanningEnabled()) {
            if (mPlatformUtil.supportsContinuousBleScanning()) {
                if (mPlatformUtil.supportsJobService()) {
                    try {
                        scheduleScan(timeFromNow, jobId);
                    } catch (Exception e) {
                        Log.e(TAG, "exception", e);
                    }

                } else {
                    // The alarm fallback carries the plain scan action whatever the jobId, so the
                    // receiver treats regular and immediate alarms alike.
                    scheduleScanSupport(timeFromNow, BleScannerConstants.ACTION_PERFORM_SCAN, jobId);
                }

            } else {
                // Without continuous scanning, schedule using the beacon scan interval
                scheduleScanSupport(bleConfig.getBeaconScanInterval(), BleScannerConstants.ACTION_PERFORM_SCAN, jobId);

            }
        }
    }

    private void scheduleScanSupport(int timeFromNow, String action, int jobId) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, timeFromNow);

        Intent scanIntent = new Intent(mContext, BleScannerBroadcastReceiver.class);
        scanIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, jobId, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancelling first clears any alarm still pending under the same request code and
            // action before the new time is set.
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    @TargetApi(21)
    private void scheduleScan(int timeFromNow, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName component = new ComponentName(mContext, BleScannerJobService.class);

        JobInfo.Builder builder = new JobInfo.Builder(jobId, component);
        builder.setOverrideDeadline(timeFromNow + SCAN_TIME_OFFSET_MILLISECONDS);
        builder.setMinimumLatency(timeFromNow);
        // A persisted job survives a reboot, which the platform allows only when the app holds the
        // boot-completed permission.
        builder.setPersisted(true);

        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    private int getMaintenanceScanWaitTime() {
        BLEConfig bleConfig = mConfigManager.getBLEConfig();
        // The wait is the interval plus a third of it, using integer division: an interval of
        // 30,000 ms gives 30,000 + 10,000 = 40,000 ms, and 10 ms gives 10 + 3 = 13 ms.
        return bleConfig.getBeaconScanInterval() + (bleConfig.getBeaconScanInterval() / 3);
    }
}
