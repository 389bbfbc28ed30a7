package com.dorromex.trigger.sync;

import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.List;

/**
 * Interface for classes that deal with the processing of a list of triggers
 */
public interface ITriggerProcessor {

    /**
     * Called only with a non-empty list of the triggers for the type this processor is registered
     * under.
     */
    void processTriggers(List<TriggerModel> triggerModels);
}
