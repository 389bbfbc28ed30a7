package app.utils;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.teldera.buslondon.library.BusLondonApplication;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n4.b0_2;
import n4.d0_2;
import n4.f0_2;
import n4.z_2;

/**
 * Runs one GET at a time for its listener. Results arrive through the Callback posted to the
 * application's main handler.
 */
public class CommsTask {

    // Interface .............................................................................................................................................

    public interface Callback {
        void onSuccess(String response);
        void onFailure(Exception e);
    }

    // Events ................................................................................................................................................

    public final n4.g_2 callback = new n4.g_2() {

        @Override
        public void c(@NonNull n4.f_2 call, @NonNull IOException e) {
            notifyFailed(CommsTask.this, e);
        }

        @Override
        public void d(@NonNull n4.f_2 call, @NonNull d0_2 response) throws IOException {

            // Only status codes 200 to 299 count as success. Any other code falls through to the
            // failure path.
            int i = response.d;
            boolean success = 200 <= i && i <= 299;

            if (success) {
                f0_2 responseBody = response.g;
                // A 2xx response with a null body is reported as a failure with a bare Exception.
                if (responseBody != null) {
                    z4.g_2 source = responseBody.h();
                    String str;
                    // The same cleanup call runs on both paths. It gets the thrown error when
                    // reading fails and null after a full read.
                    try {
                        str = source.B0(o4.c_2.q(source, responseBody.c()));
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            d.c_2.g(source, e);
                        }
                    }
                    d.c_2.g(source, null);

                    Logger.log("CommsTask", "response is " + str);
                    notifySuccess(CommsTask.this, str);
                    return;
                }
            }

            Logger.log("CommsTask", "onResponse id = " + call.request().c() + ", not successful: " + response.d);

            notifyFailed(CommsTask.this, new Exception());
        }
    };

    /**
     * Posts to the main handler rather than calling the listener directly, so onFailure runs on
     * that handler's thread. The listener must be non-null by then.
     */
    public static void notifyFailed(CommsTask comm, Exception e) {
        Logger.log("CommsTask", "notifyFailed [" + e + "]");
        BusLondonApplication app = BusLondonApplication.instance;
        app.mainHandler.post(() -> comm.listener.onFailure(e));
    }

    private static void notifySuccess(CommsTask comm, String response) {
        Logger.log("CommsTask", "notifySuccess [" + response + "]");
        BusLondonApplication app = BusLondonApplication.instance;
        app.mainHandler.post(() -> comm.listener.onSuccess(response));
    }

    // Fields ................................................................................................................................................

    public final Callback listener;

    public z_2 request;

    // Construction ..........................................................................................................................................

    public CommsTask(Callback listener) {
        this.listener = listener;
    }

    public void execute(String url) {

        Logger.log("CommsTask", "execute [" + url + "]");

        // The request object is created on the first execute and reused by every later call on
        // this task.
        if (request == null) {
            z_2.a_2 builder = new z_2.a_2();
            request = new z_2(builder);
        }

        // cancel any prior requests
        cancelAll();

        // build and enqueue the new request
        b0_2.a_2 builder = new b0_2.a_2();
        builder.f(url);
        builder.b("User-Agent", DeviceInfo.getUserAgent());
        builder.b("Accept", "*/*");

        b0_2 httpRequest = builder.a();

        FirebasePerfOkHttpClient.enqueue(request.a(httpRequest), callback);
    }

    public void cancelAll() {
        if (request == null) {
            Logger.log("CommsTask", "cancel, but we haven't even started yet");
            return;
        }

        n4.p_2 dispatcher = request.a;
        List<n4.f_2> concurrentCallsCopy;

        // The call lists are copied while holding the dispatcher lock. Cancelling happens after
        // the lock is released, so cancel() never runs while the lock is held.
        synchronized (dispatcher) {
            Iterable<r4.e_2.a_2> concurrentCalls = dispatcher.b;

            ArrayList calls = new ArrayList(n3.f_2.K(concurrentCalls, 10));

            for (r4.e_2.a_2 asyncCall : concurrentCalls) {
                calls.add(asyncCall.this$0);
            }

            concurrentCallsCopy = Collections.unmodifiableList((List<n4.f_2>) calls);
            t1.d_2.d(concurrentCallsCopy, "Collections.unmodifiable…yncCalls.map { it.call })");
        }

        // only calls whose request carries no c() value are cancelled
        for (n4.f_2 call : concurrentCallsCopy) {
            if (call.request().c() == null) {
                call.cancel();
            }
        }

        n4.p_2 dispatcher2 = request.a;
        List<n4.f_2> queuedCalls;

        // The second pass covers the d deque plus the calls taken from the c collection, merged
        // into one list.
        synchronized (dispatcher2) {
            ArrayDeque<n4.f_2> readyAsyncCalls = dispatcher2.d;
            Iterable<r4.e_2.a_2> runningSyncCalls = dispatcher2.c;

            ArrayList calls = new ArrayList(n3.f_2.K(runningSyncCalls, 10));

            for (r4.e_2.a_2 asyncCall : runningSyncCalls) {
                calls.add(asyncCall.this$0);
            }

            queuedCalls = Collections.unmodifiableList(n3.j_2.S(readyAsyncCalls, (Iterable) calls));
            t1.d_2.d(queuedCalls, "Collections.unmodifiable…yncCalls.map { it.call })");
        }

        for (n4.f_2 call : queuedCalls) {
            if (call.request().c() == null) {
                call.cancel();
            }
        }
    }

    // Utils .................................................................................................................................................

    @Override
    public void finalize() {

        // Also runs when the task is garbage collected.
        cancelAll();
    }
}
