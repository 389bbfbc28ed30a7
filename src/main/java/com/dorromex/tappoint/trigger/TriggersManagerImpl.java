package com.dorromex.tappoint.trigger;

import android.util.Log;

import com.dorromex.config.AuthDetails;
import com.dorromex.tappoint.internal.auth.module.AuthState;
import com.dorromex.tappoint.internal.auth.module.AuthStateListener;
import com.dorromex.tappoint.internal.auth.module.AuthStateModule;
import com.dorromex.tappoint.internal.trigger.module.BleScanningControlModule;
import com.dorromex.utility.Parameter;

/**
 * Both operations first load the auth state and act only when it reports AUTHENTICATED.
 */
class TriggersManagerImpl implements TriggersManager {

    private BleScanningControlModule mScanningControlModule;
    private AuthStateModule mAuthStateModule;

    /**
     * Constructs a new {@code TriggersManagerImpl} with the given modules.
     *
     * @param authStateModule the module providing the authentication state.
     * @param scanningModule the module controlling BLE scanning.
     */
    TriggersManagerImpl(AuthStateModule authStateModule,
            BleScanningControlModule scanningModule) {
        Parameter.isNotNull(authStateModule, "Parameter authStateModule must not be null.");
        Parameter.isNotNull(scanningModule, "Parameter scanningModule must not be null.");

        mAuthStateModule = authStateModule;
        mScanningControlModule = scanningModule;
    }

    @Override
    public void startMonitoring() {
        // A new listener is made for each call. Scanning starts inside its callback, not in this
        // method.
        mAuthStateModule.getAuthState(new ScanInitiator(mScanningControlModule));
    }

    @Override
    public void stopMonitoring() {
        // Stopping is also gated on authentication. When not authenticated, scanning is left as it
        // is and only a warning is logged.
        mAuthStateModule.getAuthState(new ScanTerminator(mScanningControlModule));
    }

    /**
     * A callback which initiates scanning when the authDetails have been loaded.
     */
    static class ScanInitiator implements AuthStateListener {

        private static final String TAG = "TriggersManagerImpl$ScanInitiator";

        private BleScanningControlModule mScanningControlModule;

        /**
         * Constructs a new {@code ScanInitiator}.
         *
         * @param scanningControlModule the scanning control module which will start scanning.
         */
        public ScanInitiator(BleScanningControlModule scanningControlModule) {
            Parameter.isNotNull(scanningControlModule,
                    "Parameter scanningModule must not be null.");

            mScanningControlModule = scanningControlModule;
        }

        @Override
        public void onAuthenticationStateLoaded(AuthDetails authDetails) {
            // For any state other than AUTHENTICATED, only a warning is logged and no error
            // reaches the caller.
            if (AuthState.AUTHENTICATED == authDetails.getAuthState()) {
                mScanningControlModule.startScanning();
            } else {
                Log.w(TAG, "Not authenticated, cannot start scanning.");
            }
        }
    }

    /**
     * A callback which stops scanning when the authDetails have been loaded.
     */
    static class ScanTerminator implements AuthStateListener {

        private static final String TAG = "TriggersManagerImpl$ScanTerminator";

        private BleScanningControlModule mScanningControlModule;

        /**
         * Constructs a new {@code ScanTerminator}.
         *
         * @param scanningControlModule the scanning control module which will stop scanning.
         */
        public ScanTerminator(BleScanningControlModule scanningControlModule) {
            Parameter.isNotNull(scanningControlModule,
                    "Parameter scanningModule must not be null.");

            mScanningControlModule = scanningControlModule;
        }

        @Override
        public void onAuthenticationStateLoaded(AuthDetails authDetails) {
            if (AuthState.AUTHENTICATED == authDetails.getAuthState()) {
                mScanningControlModule.stopScanning();
            } else {
                Log.w(TAG, "Not authenticated, cannot stop scanning.");
            }
        }
    }
}
