package com.dorromex.config;

/**
 * Editor to store all the registration information.
 */
public interface RegistrationConfigEditor {

    /**
     * Store the consumer Id, from the user.
     *
     * @param consumerId the consumerId to set.
     * @return the editor that can be use to chain other methods.
     */
    RegistrationConfigEditor setConsumerId(String consumerId);

    /**
     * Set the application Id.
     *
     * @param applicationId the application Id that was set on the Proximity platform for this application.
     * @return the editor that can be use to chain other methods.
     */
    RegistrationConfigEditor setApplicationId(String applicationId);

    /**
     * Set the application name.
     *
     * @param applicationName the name that was set on the Proximity platform for this application.
     * @return the editor that can be use to chain other methods.
     */
    RegistrationConfigEditor setApplicationName(String applicationName);

    /**
     * Set the application token.
     *
     * @param applicationToken the application token that was given by the Proximity platform.
     * @return the editor that can be use to chain other methods.
     */
    RegistrationConfigEditor setApplicationToken(String applicationToken);

    /**
     * Applies the values set above. There is no setter here for RegistrationConfig's session id or
     * consumer-independent values beyond these four.
     */
    void commit();
}
