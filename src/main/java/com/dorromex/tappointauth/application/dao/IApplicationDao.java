package com.dorromex.tappointauth.application.dao;

import com.dorromex.tappointauth.application.model.ApplicationModel;

public interface IApplicationDao {

    /**
     * Save application instance id.
     *
     * @param applicationModel Model, which should be saved.
     * @return State of save operation.
     */
    boolean save(ApplicationModel applicationModel);

    /**
     * Load stored App. instance id.
     *
     * @return Loaded model or null, if no exists.
     */
    ApplicationModel load();

    /**
     * Clear stored App. instance id.
     *
     * @return Result, of operation.
     */
    boolean clear();
}
