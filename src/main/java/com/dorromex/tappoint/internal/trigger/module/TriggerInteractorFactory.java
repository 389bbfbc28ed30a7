/*
 * Builds ScanningInteractor instances bound to the Scanner for a given context.
 * BleScanningControlModuleImpl asks it for one each time it has confirmed that the library is
 * initialised.
 */
package com.dorromex.tappoint.internal.trigger.module;

import android.content.Context;

import com.dorromex.ble.Scanner;
import com.dorromex.tappoint.internal.async.DataLoaderAsyncTaskFactory;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;

public class TriggerInteractorFactory {

    private Executor mExecutor;
    private DataLoaderAsyncTaskFactory mDataLoaderFactory;

    public TriggerInteractorFactory(Executor executor,
                                       DataLoaderAsyncTaskFactory dataLoaderFactory) {

        Parameter.isNotNull(executor, "Parameter executor must not be null.");
        Parameter.isNotNull(dataLoaderFactory, "Parameter dataLoaderFactory must not be null.");

        mExecutor = executor;
        mDataLoaderFactory = dataLoaderFactory;
    }

    /**
     * Checks the context, then wraps the Scanner instance obtained for that context. Whether that
     * instance is shared between calls is decided by Scanner.getInstance.
     */
    public ScanningInteractor createScanningInteractor(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        return new ScanningInteractorImpl(Scanner.getInstance(context));
    }

}
