package com.dorromex.tappointauth.sync;

import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single shared registry, so processors added anywhere in the graph are visible to
 * SyncBroadcastReceiver.
 */
@Singleton
public class SyncProcessorContainer {

    private Map<String, ISyncProcessor> mProcessorContainer = Collections.synchronizedMap(new HashMap<String, ISyncProcessor>());

    @Inject
    public SyncProcessorContainer() {
    }

    public void addProcessor(String syncType, ISyncProcessor processor) {
        Parameter.isNotNullOrEmpty(syncType, "Parameter syncType cannot be null.");
        Parameter.isNotNull(processor, "Parameter ISyncProcessor cannot be null.");

        // A second processor registered for the same type replaces the first.
        mProcessorContainer.put(syncType, processor);
    }

    /**
     * Returns the sync processor interface with the given sync type
     *
     * @param syncType The requested sync processor type
     * @return The {@code ISyncProcessor} interface matching the given type
     */
    public ISyncProcessor getProcessorByType(String syncType){
        return mProcessorContainer.get(syncType);
    }

    /**
     * Returns a list of all the sync processors in the list.
     *
     * @return A list of sync processor interfaces
     */
    public List<ISyncProcessor> getProcessors() {
        // Returns a copy in unspecified order, so processors run in no fixed sequence. Later
        // changes to the container do not affect it.
        return new ArrayList<ISyncProcessor>(mProcessorContainer.values());
    }

    public boolean removeProcessor(String syncType) {
        // True only when a processor was registered under the given type.
        if (mProcessorContainer.remove(syncType) != null) {
            return true;
        } else {
            return false;
        }
    }

}
