/*
 * Runs the scheduled scan jobs. The regular and immediate job ids restart continuous scanning by
 * stopping and then starting it, which also requests the next scan. The maintenance id runs a
 * maintenance scan, and other ids do nothing.
 */
package com.dorromex.ble;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.dorromex.ble.interfaces.BleScannerController;

/**
 * The BleScannerJobService service manages the scans that happen on the service.
 */
@TargetApi(21)
public class BleScannerJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params != null) {
            BleScannerController scannerController = getDependencyManager().getScannerController(getApplicationContext());
            if (params.getJobId() == ScheduleManagerImpl.SCAN_JOB_ID
                    || params.getJobId() == ScheduleManagerImpl.SCAN_JOB_IMMEDIATE_ID) {
                scannerController.stopContinuousBleScanning();
                scannerController.startContinuousBleScanning();

            } else if (params.getJobId() == ScheduleManagerImpl.SCAN_JOB_MAINTENANCE_ID) {
                scannerController.startMaintenanceScan();

            }
        }
        // Returning false tells the system the work finished synchronously, so no jobFinished call
        // is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * @return DependencyFactory
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }
}
