package com.dorromex.tappoint.sync;

import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.trigger.Trigger;
import com.dorromex.tappoint.trigger.TriggerBuilder;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.trigger.sync.model.TriggerModel;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the mapping between the SDK internal synchronisation model and the TapPoint triggers.
 *
 */
class SyncResultInterpreter {

    /**
     * Only these two types become SDK triggers. Models of any other type are skipped and appear in
     * neither list.
     */
    private static final String TRIGGER_TYPE_IBEACON = "ibeacon";
    private static final String TRIGGER_TYPE_EDDYSTONE = "eddystone";

    private static final String ERROR_CONNECTION_TIMEOUT = "Connection timed out";
    private static final String ERROR_MESSAGE_NO_CONNECTIVITY = "Network connectivity unavailable";
    /**
     * This is not a substring of the "single transaction" message below, so both must be checked.
     */
    private static final String ERROR_MESSAGE_INCORRECT_TRX_ID = "Expected transaction for transaction ID";
    private static final String ERROR_MESSAGE_INCORRECT_NUM_TRX_IDS = "Expected single transaction for transaction ID";
    private static final String ERROR_REQUEST_TIMEOUT = "Request timed out";
    private static final String ERROR_JSON_PARSING = "Error parsing JSON string";

    /**
     * Interprets the synchronisation result.
     *
     * @param changedTriggers Triggers to be interpreted.
     * @return A form suitable for the SDK to configure the triggers.
     * @throws JSONException If a configuration JSON payload is invalid or does not exist.
     */
    SyncResult interpretResult(List<TriggerModel> changedTriggers) throws JSONException {
        Parameter.isNotNull(changedTriggers, "Parameter changedTriggers must not be null.");
        List<Trigger> triggersAdded = new ArrayList<Trigger>();
        List<Trigger> triggersRemoved = new ArrayList<Trigger>();

        for (TriggerModel triggerModel : changedTriggers) {
            sortTrigger(triggerModel, triggersAdded, triggersRemoved);
        }

        return new SyncResult(triggersAdded, triggersRemoved);
    }

    /**
     * Interprets the TapPoint synchronisation error.
     *
     * @param error Reason why the synchronisation failed.
     * @return A form suitable for use on the SDK.
     */
    ApiError interpretError(TapPointError error) {
        // Used when the message matches none of the known fragments.
        ApiError apiError = ApiError.UNEXPECTED_INTERNAL_ERROR;

        // Classification is by substring, and the order matters. A message containing both the
        // connectivity and a timeout phrase maps to NO_INTERNET.
        String errorMessage = error.getErrorMessage();
        if (errorMessage.contains(ERROR_MESSAGE_NO_CONNECTIVITY)) {
            apiError = ApiError.NO_INTERNET;
        } else if (isConnectionTimeoutError(errorMessage)) {
            apiError = ApiError.CONNECTION_TIMEOUT;
        } else if (isInvalidServerResponse(errorMessage)) {
            apiError = ApiError.INVALID_SERVER_RESPONSE;
        }

        return apiError;
    }

    /**
     * Sort the trigger into the appropriate list.
     *
     * @param trigger          The trigger model to analyse.
     * @param triggersAdded   Triggers to be added to the SDK.
     * @param triggersRemoved Triggers to be removed from the SDK.
     * @throws JSONException If a configuration JSON payload is invalid or does not exist.
     */
    private void sortTrigger(TriggerModel trigger, List<Trigger> triggersAdded,
                             List<Trigger> triggersRemoved) throws JSONException {
        if (TRIGGER_TYPE_IBEACON.equals(trigger.getType()) ||
                TRIGGER_TYPE_EDDYSTONE.equals(trigger.getType())) {
            TriggerBuilder triggerBuilder = new TriggerBuilder();
            triggerBuilder.setTriggerId(trigger.getId());
            // An invalid payload throws JSONException, which aborts the whole result, so no
            // partial lists are returned. The payload is parsed before the status is checked, so a
            // bad payload fails even for statuses that end up in neither list.
            triggerBuilder.setTriggerPayload(new JSONObject(trigger.getPayloadJson()));
            Trigger sdkTrigger = triggerBuilder.build();

            String status = trigger.getStatus();
            // Exact, case-sensitive match. Any other status builds a trigger that goes into
            // neither list.
            if ("live".equals(status)) {
                triggersAdded.add(sdkTrigger);
            } else if ("deleted".equals(status)) {
                triggersRemoved.add(sdkTrigger);
            }
        }
    }

    /**
     * @return Whether the synchronisation failed due to an timeout occurring.
     */
    private boolean isConnectionTimeoutError(String errorString) {
        return errorString.contains(ERROR_CONNECTION_TIMEOUT) ||
                errorString.contains(ERROR_REQUEST_TIMEOUT);
    }

    /**
     * @return Whether the synchronisation failed due to an invalid server response.
     */
    private boolean isInvalidServerResponse(String errorString) {
        // Matches messages that embed the exception's simple name, "JSONException".
        return errorString.contains(JSONException.class.getSimpleName()) ||
                errorString.contains(ERROR_JSON_PARSING) ||
                errorString.contains(ERROR_MESSAGE_INCORRECT_NUM_TRX_IDS) ||
                errorString.contains(ERROR_MESSAGE_INCORRECT_TRX_ID);
    }

}
