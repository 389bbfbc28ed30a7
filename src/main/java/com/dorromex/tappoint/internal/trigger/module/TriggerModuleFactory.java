/*
 * Holds the context and component dependencies needed to assemble trigger modules, and hands out
 * BleScanningControlModule instances built from them. The four dependencies given to its
 * constructor are passed unchanged to each module it creates.
 */
package com.dorromex.tappoint.internal.trigger.module;

import android.content.Context;

import com.dorromex.tappoint.internal.component.BleTriggerFactory;
import com.dorromex.tappoint.internal.component.Initialiser;
import com.dorromex.utility.Parameter;

public class TriggerModuleFactory {

    private Context mContext;
    private Initialiser mInitialiser;
    private BleTriggerFactory mBleTriggerFactory;
    private TriggerInteractorFactory mTriggerInteractorFactory;

    /**
     * Each dependency is checked for null here, and BleScanningControlModuleImpl checks it again
     * when it is constructed.
     */
    public TriggerModuleFactory(Context context,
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

    /**
     * Returns a new module on every call. The modules share the injected dependencies but keep no
     * other state.
     */
    public BleScanningControlModule getBleScanningControlModule() {
        return new BleScanningControlModuleImpl(mContext, mInitialiser, mBleTriggerFactory, mTriggerInteractorFactory);
    }

}
