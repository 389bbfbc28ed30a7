/*
 * Lazily creates and caches one ScannerConfigDao per factory, building it from the first context
 * it is given.
 */
package com.dorromex.ble.model.dao;

import android.content.Context;

import com.dorromex.ble.model.dao.interfaces.ScannerConfigDao;
import com.dorromex.utility.Parameter;

public class DaoDependencyFactory {

    private ScannerConfigDao mScannerConfigDao;

    public ScannerConfigDao getScannerConfigDao(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        // Later calls get the cached DAO whichever context they pass.
        if (mScannerConfigDao == null) {
            mScannerConfigDao = new ScannerConfigDaoImpl(context);
        }

        return mScannerConfigDao;
    }

}
