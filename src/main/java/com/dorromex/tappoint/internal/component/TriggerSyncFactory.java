package com.dorromex.tappoint.internal.component;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.trigger.sync.TriggerSyncNotifier;
import com.dorromex.trigger.sync.dagger.TriggerSyncComponent;
import com.dorromex.trigger.sync.dagger.TriggerSyncModule;
import com.dorromex.utility.Parameter;

/**
 * A factory class to provide trigger sync objects to the app component.
 */
public class TriggerSyncFactory {

    private Initialiser mInitialiser;

    public TriggerSyncFactory(Initialiser initialiser) {
        Parameter.isNotNull(initialiser, "Parameter initialiser must not be null.");

        mInitialiser = initialiser;
    }

    /**
     * Returns an instance of {@link TriggerSyncNotifier}, initialising trigger sync first if
     * needed.
     *
     * @return An instance of {@link TriggerSyncNotifier}, or {@code null} if trigger sync could
     * not be initialised.
     */
    public TriggerSyncNotifier getTriggerSyncNotifier() {
        // Short-circuits when trigger sync is already up. Otherwise it tries to start it, which
        // yields nothing while TP Auth is not initialised.
        if (InitialisationChecker.isTriggerSyncInitialised()
                || initialiseTriggerSync()) {
            // The notifier is looked up in the trigger sync object graph only after trigger sync
            // is known to be initialised.
            return ObjectGraphRepository.getInstance()
                    .get(TriggerSyncModule.TRIGGER_SYNC_GRAPH_KEY)
                    .get(TriggerSyncNotifier.class);
        }
        return null;
    }

    /**
     * True only when the initialiser handed back a component.
     */
    private boolean initialiseTriggerSync() {
        TriggerSyncComponent triggerSyncComponent = mInitialiser.initialiseTriggerSync();
        return triggerSyncComponent != null;
    }
}
