/*
 * Runs one trigger sync: fetches triggers through the requester, gives each registered processor
 * the triggers of its registered type, then reports the result through the notifier. Processors
 * run only on success; the notifier is called in both cases, after processing. The three
 * collaborators are injected, so injection must happen before synchronise.
 */
package com.dorromex.trigger.sync;

import android.util.Log;

import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappointauth.sync.ISyncProcessor;
import com.dorromex.trigger.sync.model.TriggerModel;

import java.util.List;

import javax.inject.Inject;

public class TriggerSyncProcessor implements ISyncProcessor {

    @Inject
    TriggerSyncRequester mRequester;
    @Inject
    TriggerProcessorContainer mProcessorContainer;
    @Inject
    TriggerSyncNotifier mNotifier;
    
    private static final String TAG = TriggerSyncProcessor.class.getSimpleName();
    private static final String SYNC_TYPE = "triggers";
    
    @Override
    public void synchronise(String syncType) {

        Logger.logStandard("Triggers sync started");
        
        TriggerSyncResultContainer result = mRequester.syncTriggers();
        if(result.isSuccessful()){
            
            Logger.logStandard("Triggers sync successful");

            for(ITriggerProcessor processor : mProcessorContainer.getProcessors()){
                List<TriggerModel> triggers = getTriggersForProcessor(processor, result);
                // Processors with no triggers of their type are skipped, so processTriggers never
                // receives null or an empty list.
                if (triggers != null && !triggers.isEmpty()) {
                    processor.processTriggers(triggers);
                }
            }
            
        }else{
            Logger.logStandard("Triggers sync failed");
            
            Log.e(TAG, "An error occurred in the sync trigger request. Aborting sync of triggers.");
        }

        mNotifier.notify(result);
    }

    private List<TriggerModel> getTriggersForProcessor(ITriggerProcessor processor, TriggerSyncResultContainer result){
        Log.d(TAG, "getTriggersForProcessor");
        // The processor's registered type is the key into the result map; a missing key gives
        // null.
        return result.getTriggers().get(mProcessorContainer.getTriggerByType(processor));
    }

    @Override
    public String getSyncType() {
        return SYNC_TYPE;
    }

}
