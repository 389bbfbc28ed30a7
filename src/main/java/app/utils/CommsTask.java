/*
 * Fetches a URL over HTTP with OkHttp and hands the body text, or a failure, to a Callback.
 * execute creates the client on first use, cancels untagged calls still queued or running on it,
 * then enqueues a GET request whose outcome arrives through the callback field. notifyFailed and
 * notifySuccess post the listener call to the application's mainHandler rather than calling it on
 * OkHttp's callback thread. The task keeps one client across executes, so a new execute supersedes
 * an earlier untagged call.
 */
package app.utils;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.teldera.buslondon.library.BusLondonApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommsTask {

    // Interface .............................................................................................................................................

    public interface Callback {
        void onSuccess(String response);
        void onFailure(Exception e);
    }

    // Events ................................................................................................................................................

    public final okhttp3.Callback callback = new okhttp3.Callback() {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            notifyFailed(CommsTask.this, e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

            int i = response.code();
            // Any 2xx code counts as success, for example 200 or 204. A 304 or 404 falls through
            // to the failure path below.
            boolean success = 200 <= i && i <= 299;

            if (success) {
                ResponseBody responseBody = response.body();
                // A 2xx response with no body is reported as a failure, not as an empty success.
                if (responseBody != null) {
                    // string() reads the body in its charset and closes it, also when reading
                    // fails.
                    String str;
                    try {
                        str = responseBody.string();
                    } catch (IOException e) {
                        notifyFailed(CommsTask.this, e);
                        // This return keeps a read failure from also falling into the failure path
                        // below.
                        return;
                    }

                    Logger.log("CommsTask", "response is " + str);
                    notifySuccess(CommsTask.this, str);
                    return;
                }
            }

            Logger.log("CommsTask", "onResponse id = " + call.request().tag() + ", not successful: " + response.code());

            ResponseBody failedBody = response.body();
            // An unread body has to be closed so OkHttp can release or reuse the connection.
            if (failedBody != null) {
                failedBody.close();
            }

            // The exception carries no message or status code; the code appears only in the log
            // line above.
            notifyFailed(CommsTask.this, new Exception());
        }
    };

    public static void notifyFailed(CommsTask comm, Exception e) {
        Logger.log("CommsTask", "notifyFailed [" + e + "]");
        BusLondonApplication app = BusLondonApplication.instance;
        // The lambda reads comm.listener only when the handler runs it.
        app.mainHandler.post(() -> comm.listener.onFailure(e));
    }

    private static void notifySuccess(CommsTask comm, String response) {
        Logger.log("CommsTask", "notifySuccess [" + response + "]");
        BusLondonApplication app = BusLondonApplication.instance;
        app.mainHandler.post(() -> comm.listener.onSuccess(response));
    }

    // Fields ................................................................................................................................................

    public final Callback listener;

    /**
     * Holds the OkHttp client. It is null until the first execute, and cancelAll treats null as
     * nothing to cancel.
     */
    public OkHttpClient request;

    // Construction ..........................................................................................................................................

    public CommsTask(Callback listener) {
        this.listener = listener;
    }

    public void execute(String url) {

        Logger.log("CommsTask", "execute [" + url + "]");

        if (request == null) {
            // The client is built once and reused, so every later call shares its dispatcher and
            // connection pool.
            request = new OkHttpClient();
        }

        // cancel any prior requests
        cancelAll();

        // build and enqueue the new request
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The builder's default method is GET, and these two headers are its only additions.
        builder.header("User-Agent", AppUtils.getUserAgent());
        builder.header("Accept", "*/*");

        Request httpRequest = builder.build();

        // Enqueuing through Firebase Performance's wrapper lets the request be measured while the
        // outcome still reaches callback.
        FirebasePerfOkHttpClient.enqueue(request.newCall(httpRequest), callback);
    }

    public void cancelAll() {
        if (request == null) {
            Logger.log("CommsTask", "cancel, but we haven't even started yet");
            return;
        }

        // The dispatcher copies its call lists while holding its lock. Cancelling happens after
        // the lock is released, so cancel() never runs while the lock is held.
        Dispatcher dispatcher = request.dispatcher();
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());

        // only calls whose request carries no tag are cancelled
        for (Call call : calls) {
            if (call.request().tag() == null) {
                call.cancel();
            }
        }
    }

    // Utils .................................................................................................................................................

    @Override
    public void finalize() {

        // When the object is finalized, any untagged calls still on its client are cancelled.
        cancelAll();
    }
}
