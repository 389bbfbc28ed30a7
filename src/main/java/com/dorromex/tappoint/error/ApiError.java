package com.dorromex.tappoint.error;

/**
 * Enum of possible API errors that the TapPoint SDK may experience.
 *
 */
public enum ApiError {
    /**
     * An API call failed because of no internet connection.
     */
    NO_INTERNET("An API call failed because of no internet connection."),

    /**
     * The server connection timed out.
     */
    CONNECTION_TIMEOUT("The server connection timed out."),

    /**
     * An application name passed into an API is unrecognised by TapPoint.
     */
    UNKNOWN_APP_NAME("An application name passed into an API is unrecognised by TapPoint."),

    /**
     * A call to an API has been made without the application being authenticated.
     */
    NOT_AUTHENTICATED("A call to an API has been made without the application being authenticated."),

    /**
     * An attempt to authenticate using a different app name has been made when the application was
     * already authenticated with a previous app name.
     */
    ALREADY_AUTHENTICATED("An attempt to authenticate using a different app name has been made when the application was"
                        + " already authenticated with a previous app name."),

    /**
     * An attempt to authenticate has been made while a previous attempt is still in progress.
     */
    AUTHENTICATION_ALREADY_IN_PROGRESS("An attempt to authenticate has been made while a previous attempt is still in progress."),

    /**
     * The server has returned an invalid response to a request made by the SDK.
     */
    INVALID_SERVER_RESPONSE("The server has returned an invalid response to a request made by the SDK."),

    /**
     * An attempt to synchronise has been made while a previous attempt to sync is still in progress.
     */
    SYNC_ALREADY_IN_PROGRESS("An attempt to synchronise has been made while a previous attempt to sync is still in progress."),

    /**
     * Internal error.
     */
    UNEXPECTED_INTERNAL_ERROR("Internal error.");

    /**
     * Set once per constant and never reassigned; the text repeats the constant's own Javadoc, so
     * keep the two in step when editing either.
     */
    private String mMessage;

    /**
     * Enum constructors are implicitly private, so the set of errors and their messages can only
     * change by editing the constants above.
     */
    ApiError(String errorMessage) {
        mMessage = errorMessage;
    }

    /**
     * Returns a description of the error.
     * @return error description
     */
    public String getErrorMessage() {
        // Returns the fixed human-readable text; callers should switch on the constant itself
        // rather than compare this string.
        return mMessage;
    }
}
