package com.dorromex.tappoint.internal.component;

import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.trigger.sync.dagger.TriggerSyncModule;

/**
 * Utility class providing checks to determine whether the various TAPPoint components have been
 * initialised.
 */
public final class InitialisationChecker {

    private InitialisationChecker() {
    }

    /**
     * Checks the object graph repository map to discern whether objects associated with the provided
     * module are already initialised or not.
     *
     * @param id of the module to be checked.
     * @return true if the module has been initialised, otherwise false.
     */
    private static boolean isModuleInitialised(final int id) {

        // A module counts as initialised once the shared repository holds a non-null entry for its
        // key. Nothing here adds or removes entries.
        final ObjectGraphRepository instance = ObjectGraphRepository.getInstance();

        return instance.get(id) != null;
    }

    /**
     * Determines Analytics Reporting is already initialised.
     *
     * @return true if the reporting components are initialised, otherwise false.
     */
    public static boolean isReportingInitialised() {

        // Each key must match the one its component is stored under. A mismatch makes the check
        // report uninitialised, so the factories call the Initialiser again.
        return isModuleInitialised(9914);
    }

    /**
     * Determines if TpAuth is already initialised.
     *
     * @return true if TPAuth is already initialised, otherwise false.
     */
    public static boolean isTpAuthInitialised() {

        return isModuleInitialised(9931);
    }

    /**
     * @return true if the consumerAuth is already initialised, otherwise false
     */
    static boolean isConsumerAuthInitialised() {

        return isModuleInitialised(9930);
    }

    static boolean isTriggerSyncInitialised() {

        // This is the only key taken from its module's constant rather than written as a literal.
        return isModuleInitialised(TriggerSyncModule.TRIGGER_SYNC_GRAPH_KEY);
    }

    public static boolean isBleTriggerInitialised() {

        return isModuleInitialised(8);
    }

    public static boolean isConfigSyncInitialised() {

        return isModuleInitialised(122);
    }
}
