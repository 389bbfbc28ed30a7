package com.dorromex.tappointauth.sync;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.HttpRequesterException;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.TapPointError;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;

/**
 * This class forms the entry point for checking the progress of a sync with connect.
 */
public class SyncProgressRequester {

    /**
     * The TapPoint Connect URL used for checking the progress of a consumer task.
     */
    private static final String CONSUMER_TASK_URL = "/api/connect/v1/consumer_task.json";

    /**
     * The parameter used for a transaction ID to be passed along on the Connect URL.
     */
    private static final String PARAMETER_TRANSACTION_ID = "transaction_id__in";

    private RequesterWrapper mRequesterWrapper;

    private ConfigManager mConfigManager;

    private SyncProgressProcessor mResultProcessor;

    /**
     * Constructor for the SyncProgressRequester
     * @param requesterWrapper The requester wrapper to use for HTTP communication.
     * @param configManager The config manager that contains the service config info.
     * @param resultProcessor The result processor for extracting the transaction progress out of a
     *                        server response.
     */
    @Inject
    public SyncProgressRequester(RequesterWrapper requesterWrapper, ConfigManager configManager,
                                 SyncProgressProcessor resultProcessor) {
        Parameter.isNotNull(requesterWrapper, "Parameter requesterWrapper must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");
        Parameter.isNotNull(resultProcessor, "Parameter resultProcessor must not be null.");

        mRequesterWrapper = requesterWrapper;
        mConfigManager = configManager;
        mResultProcessor = resultProcessor;
    }

    /**
     * Begins the process of making a request to Connect to ascertain is the specified transaction
     * has progressed.
     *
     * @param transactionId The transaction ID to check the progress of.
     * @param listener The listener to return the transaction status information to.
     */
    public void requestProgress(String transactionId, ISyncProgressRequestListener listener) {
        // Every handled path below ends in exactly one listener callback.
        Parameter.isNotNullOrEmpty(transactionId, "Parameter transactionId must not be null or empty.");
        Parameter.isNotNull(listener, "Parameter listener must not be null.");

        // The configured server URL is concatenated directly with the fixed path.
        String fullUrl = mConfigManager.getSDKConfig().getServerUrl() + CONSUMER_TASK_URL;

        Map<String, String> fields = new HashMap<String, String>();
        // Only this single ID is sent in the filter.
        fields.put(PARAMETER_TRANSACTION_ID, transactionId);

        try {
            // Make the request!
            String responseContents = mRequesterWrapper.get(fullUrl, fields);

            // Process the result
            List<SyncTransaction> processedList = mResultProcessor.processResult(responseContents);

            // Zero or several transactions are reported as a failure with error code 0, not as a
            // success.
            if(processedList.size() == 1) {
                // Success!
                processTransaction(listener, transactionId, processedList.get(0));
            } else {
                notifyOfFailure(listener, transactionId, "Expected single transaction for" +
                        " transaction ID " + transactionId + " but received " + processedList.size(),
                        0);
            }
        } catch (JSONException e) {
            // JSON failures have no HTTP status, so they report code 0. HTTP failures pass the
            // server's response code through.
            notifyOfFailure(listener, transactionId, JSONException.class.getSimpleName()
                    + ": " + e.getMessage(), 0);
        } catch (HttpRequesterException e) {
            notifyOfFailure(listener, transactionId, HttpRequesterException.class.getSimpleName()
                    + ": " + e.getMessage(), e.getErrorResponseCode());
        }
    }

    private void processTransaction(ISyncProgressRequestListener listener,
                                    String expectedTransactionId,
                                    SyncTransaction receivedTransaction) {
        String receivedTransactionId = receivedTransaction.getTransactionId();
        // The returned transaction must match the requested ID, otherwise the listener receives a
        // failure.
        if(expectedTransactionId.equals(receivedTransactionId)) {
            listener.onRequestSuccess(receivedTransaction);
        } else {
            notifyOfFailure(listener, expectedTransactionId, "Expected transaction for transaction"
                    + " ID " + expectedTransactionId + " but received transaction "
                    + "with ID " + receivedTransactionId, 0);
        }
    }

    private void notifyOfFailure(ISyncProgressRequestListener listener, String transactionId,
                                 String reason, int errorCode) {

        // Failures carry an empty field-error map, never null.
        listener.onRequestFailed(transactionId, new TapPointError(reason, new HashMap<String, String>(), errorCode));
    }
}
