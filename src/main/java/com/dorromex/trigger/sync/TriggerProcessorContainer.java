package com.dorromex.trigger.sync;

import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry from trigger type to the processor that handles it.
 */
public class TriggerProcessorContainer {
    
    private Map<String,ITriggerProcessor> mProcessorContainer;
    
    public TriggerProcessorContainer() {
        // Single put, remove and lookup calls are atomic across threads.
        mProcessorContainer = Collections.synchronizedMap(new HashMap<String,ITriggerProcessor>());
    }

    /**
     * Add a relation between a trigger type and a specific trigger processor
     * @param triggerType trigger type that can be processed by the processor
     * @param processor processor capable of  processing the type
     */
    public void addProcessor(String triggerType, ITriggerProcessor processor) {
        Parameter.isNotNullOrEmpty(triggerType, "Parameter triggerTyper cannot be null.");
        Parameter.isNotNull(processor, "Parameter ITriggerProcessor cannot be null.");
        // One processor per type; adding the same type again replaces the earlier processor. One
        // processor may be registered under several types.
        mProcessorContainer.put(triggerType, processor);
    }

    /**
     * Get a list of all the known trigger processors
     * @return list with any processor added to the container
     */
    public List<ITriggerProcessor> getProcessors(){
        // Returns a copy, so callers can iterate while the container changes.
        return new ArrayList<ITriggerProcessor>(mProcessorContainer.values());
    }
    
    /**
     * Get the trigger type associated with the trigger processor param
     * @param processor trigger processor to find out the trigger type for
     * @return a string indentifying the trigger type that the processor associated with, or an empty string if the processor has not been added to the container
     */
    public String getTriggerByType(ITriggerProcessor processor) {
        Parameter.isNotNull(processor, "Parameter ITriggerProcessor cannot be null.");

        // An empty string means the processor is not registered.
        String result = "";
        if (mProcessorContainer.containsValue(processor)) {
            // Linear reverse lookup. If a processor is registered under several types, the first
            // met in hash order wins.
            for (Map.Entry<String, ITriggerProcessor> fact : mProcessorContainer.entrySet()) {
                if (fact.getValue().equals(processor)) {
                    result = fact.getKey();
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Remove a processor from the container
     * @param triggerType triggerType to remove
     * @return true if the trigger was removed or false if a trigger processor was not associated with that trigger type
     */
    public boolean removeProcessor(String triggerType){
        // Also false for a type that was never added.
        return (mProcessorContainer.remove(triggerType) != null ? true : false);
    }

}
