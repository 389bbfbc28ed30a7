package com.dorromex.tappointauth.sync;

import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processes the results from fetching a consumer task from the server.
 */
public class SyncProgressProcessor {

    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_TRANSACTION_ID = "transaction_id";
    private static final String JSON_KEY_TRANSACTION_TYPE = "type";
    private static final String JSON_KEY_COMPLETED_AT = "completed_at";
    private static final String TRANSACTION_TYPE_ERROR = "error";


    @Inject
    public SyncProgressProcessor() {
    }

    /**
     * Processes the result of a server response, passing any errors or transaction ids back, in the form
     * of a {@link com.dorromex.tappointauth.sync.SyncTransaction} so the caller can get the result. If it
     * fails, the {@link com.dorromex.tappointauth.connect.TapPointError} passed back to the onFailure method of
     * the listener will
     * contain any details.
     * @param serverResponse The full server response message
     * @return a list of sync transactions returned from the response JSON.
     */
    public List<SyncTransaction> processResult(String serverResponse) throws JSONException {
        Parameter.isNotNullOrEmpty(serverResponse, "Parameter serverResponse must not be null or empty");
        List<SyncTransaction> syncTransactionList = new ArrayList<SyncTransaction>();

        // The response must have the shape {"data":[...]}. An empty array gives an empty list. One
        // malformed entry throws and discards the whole list.
        JSONArray dataJsonArray = new JSONObject(serverResponse).getJSONArray(JSON_KEY_DATA);

        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject transactionJson = dataJsonArray.getJSONObject(i);
            syncTransactionList.add(getSyncTransactionFromJson(transactionJson));
        }

        return syncTransactionList;
    }

    private SyncTransaction getSyncTransactionFromJson(JSONObject transactionJson) throws JSONException {
        String transactionId = getTransactionId(transactionJson);
        SyncTransactionStatus transactionStatus = getTransactionStatus(transactionJson);
        return new SyncTransaction(transactionId, transactionStatus);
    }

    private SyncTransactionStatus getTransactionStatus(JSONObject transactionJson) throws JSONException {
        SyncTransactionStatus transactionStatus;

        // completed_at must be present even when its value is null, otherwise get throws.
        // Examples: completed_at null gives in progress. completed_at set with data null, or with
        // data lacking type "error", gives complete. completed_at set with data {"type":"error"}
        // gives failed.
        if (transactionJson.get(JSON_KEY_COMPLETED_AT) == JSONObject.NULL) {
            transactionStatus = SyncTransactionStatus.TRANSACTION_IN_PROGRESS;
        } else if (transactionJson.get(JSON_KEY_DATA) == JSONObject.NULL  ||
                !TRANSACTION_TYPE_ERROR.equals(transactionJson.getJSONObject(JSON_KEY_DATA).optString(JSON_KEY_TRANSACTION_TYPE))) {
            transactionStatus = SyncTransactionStatus.TRANSACTION_COMPLETE;
        } else {
            transactionStatus = SyncTransactionStatus.TRANSACTION_FAILED;
        }
        return transactionStatus;
    }

    private String getTransactionId(JSONObject transactionJson) throws JSONException {
        String transactionId = transactionJson.getString(JSON_KEY_TRANSACTION_ID);
        // An empty ID is treated as malformed JSON, so callers handle it like any other parse
        // error.
        if (transactionId.isEmpty()) {
            throw new JSONException("Transaction ID provided is empty and does not meet the schema");
        }
        return transactionId;
    }
}
