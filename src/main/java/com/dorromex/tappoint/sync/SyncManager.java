package com.dorromex.tappoint.sync;

/**
 * Synchronises the user's account with TapPoint and provides callbacks to the caller with the outcome.
 *
 */
public interface SyncManager {

    /**
     * This method handles synchronising the user's account, from which triggers need to be added or removed
     * to the SDK.  The application is to recall this method to synchronise the user's account triggers, such as
     * when the application opens (onResume) or perhaps on the press of a button.  Multiple calls to the method should
     * be avoided as calling this method will send a sync request to the TapPoint Platform.
     *
     * @param listener Called back when either the synchronisation attempt succeeds and the triggers to be added/removed
     *           from the SDK, or if it fails to synchronise properly.
     */
    void synchronise(SyncListener listener);

}
