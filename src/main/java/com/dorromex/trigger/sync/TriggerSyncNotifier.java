/*
 * Forwards a trigger sync result to one registered listener, flattening the map of triggers by
 * type into a single list. notify does nothing until setResultListener has been called; a result
 * carrying an error goes to onSyncFailure, otherwise the combined list goes to onSyncSuccess.
 */
package com.dorromex.trigger.sync;

import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TriggerSyncNotifier {

    private ISyncResultListener mResultListener;
    
    /**
     * Notifies the listener about the specified sync result.
     *
     * @param syncResult result for sync
     *  
     */
    public void notify(TriggerSyncResultContainer syncResult){
        
        Parameter.isNotNull(syncResult, "Parameter syncResult cannot be null");
        
        if (mResultListener != null) {
            informListener(getAllTriggers(syncResult.getTriggers()), syncResult.getError());
        }
    }
    
    
    private void informListener(ArrayList<TriggerModel> triggers, TapPointError error){
        // Any non-null error means failure, even if triggers were supplied.
        if (error != null){
            mResultListener.onSyncFailure(error);
        }else{
            mResultListener.onSyncSuccess(triggers);
        }
    }

    /**
     * Triggers of one type stay together, in the map's entry order; a null map gives an empty
     * list.
     */
    private ArrayList<TriggerModel> getAllTriggers(Map<String, List<TriggerModel>> triggerMap){
        ArrayList<TriggerModel> result = new ArrayList<TriggerModel>();
        if (triggerMap != null){
            for(Map.Entry<String, List<TriggerModel>> triggerList : triggerMap.entrySet()){
                result.addAll(triggerList.getValue());
            }
        }
        return result;
    }
    
    public void setResultListener(ISyncResultListener resultListener) {
        Parameter.isNotNull(resultListener, "Parameter resultListener cannot be null");
        // A later call replaces the earlier listener.
        mResultListener = resultListener;
    }
}
