package com.dorromex.tappoint.model;

/**
 * A model enumeration for determining whether or not a user has opted into passively receiving
 * content or not.
 */
public enum ConsentStatus {

    /**
     * The user has opted-in to receiving content.
     */
    OPT_IN,

    /**
     * The user has opted-out from receiving content.
     */
    OPT_OUT,

    /**
     * It is unknown whether or not the user has opted-in or opted-out of receiving content.
     */
    UNDEFINED
}
