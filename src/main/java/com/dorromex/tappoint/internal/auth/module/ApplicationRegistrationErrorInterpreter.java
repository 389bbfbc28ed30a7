package com.dorromex.tappoint.internal.auth.module;

import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappointauth.connect.TapPointError;

/**
 * Responsible for interpreting errors that occur when trying to register a new application.
 *
 */
public class ApplicationRegistrationErrorInterpreter {
    /**
     * Both values are matched as case-sensitive substrings of the error message, so any change in
     * that wording silently falls through to the internal error.
     */
    private static final String ERROR_UNKNOWN_APP_NAME = "Application or variant does not exist";
    private static final String ERROR_PARSING_JSON = "Error parsing JSON string";

    /**
     * Interprets a {@link TapPointError} and returns a matching {@link ApiError}
     * that can be passed back to the consumer of the TapPoint APIs.
     *
     * @param error error from TapPoint
     * @return API error
     */
    public ApiError interpret(TapPointError error) {
        String errorMessageStr = null;
        // Default for a null error, a null message, or a message matching neither substring.
        ApiError apiError = ApiError.UNEXPECTED_INTERNAL_ERROR;

        if (error != null) {
            errorMessageStr = error.getErrorMessage();

            // Error parsing JSON string
            if (isMessageInError(errorMessageStr, ERROR_PARSING_JSON)) {
                // Checked first, so a message containing both substrings maps to
                // INVALID_SERVER_RESPONSE.
                apiError = ApiError.INVALID_SERVER_RESPONSE;
            }

            // Application or variant does not exist
            else if (isMessageInError(errorMessageStr, ERROR_UNKNOWN_APP_NAME)) {
                apiError = ApiError.UNKNOWN_APP_NAME;
            }
        }

        return apiError;
    }

    private boolean isMessageInError(String messageStr, String errorToCheck) {
        // A null message counts as no match rather than throwing.
        return (messageStr != null && messageStr.contains(errorToCheck));
    }
}
