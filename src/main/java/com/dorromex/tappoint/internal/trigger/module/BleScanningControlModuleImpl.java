/*
 * Starts and stops BLE trigger scanning on request, first making sure the BLE trigger library is
 * initialised. Each call builds a new ScanningInteractor from the interactor factory and forwards
 * the request to it. If the library is neither initialised nor can be initialised, the request is
 * dropped without any signal to the caller.
 */
package com.dorromex.tappoint.internal.trigger.module;

import android.content.Context;

import com.dorromex.tappoint.internal.component.BleTriggerFactory;
import com.dorromex.tappoint.internal.component.InitialisationChecker;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.utility.Parameter;

public class BleScanningControlModuleImpl implements BleScanningControlModule {

    private Context mContext;
    private Initialiser mInitialiser;
    private BleTriggerFactory mBleTriggerFactory;
    private TriggerInteractorFactory mTriggerInteractorFactory;

    /**
     * Each of the four dependencies is checked for null before it is stored.
     */
    public BleScanningControlModuleImpl(Context context,
                                        Initialiser initialiser,
                                        BleTriggerFactory bleTriggerFactory,
                                        TriggerInteractorFactory triggerInteractorFactory) {

        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");
        Parameter.isNotNull(bleTriggerFactory, "Parameter bleTriggerFactory must not be null.");
        Parameter.isNotNull(triggerInteractorFactory, "Parameter triggerInteractorFactory must not be null.");

        mContext = context;
        mInitialiser = initialiser;
        mBleTriggerFactory = bleTriggerFactory;
        mTriggerInteractorFactory = triggerInteractorFactory;
    }

    @Override
    public void startScanning() {
        ScanningInteractor scanningInteractor = getScanningInteractor();
        if (scanningInteractor != null) {
            scanningInteractor.startScanningForTriggers();
        }
    }

    @Override
    public void stopScanning() {
        ScanningInteractor scanningInteractor = getScanningInteractor();
        if (scanningInteractor != null) {
            scanningInteractor.stopScanningForTriggers();
        }
    }

    /**
     * The order of the condition matters: initialisation is tried only when the checker reports
     * the library as not yet initialised, so later calls do not initialise it again. Returns null
     * when initialisation fails.
     */
    private ScanningInteractor getScanningInteractor() {
        if (InitialisationChecker.isBleTriggerInitialised() || initialiseBleTriggerLibrary()) {
            return mTriggerInteractorFactory.createScanningInteractor(mContext);
        }
        return null;
    }

    /**
     * Any non-null result from the initialiser counts as success. A null result turns the start
     * and stop calls into no-ops.
     */
    private boolean initialiseBleTriggerLibrary() {
        return mInitialiser.initialiseBleTrigger(mContext) != null;
    }
}
