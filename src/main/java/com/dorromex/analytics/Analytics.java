/*
 * Builds each tracked event as a JSON message with a fresh message id, a per-instance anonymous
 * id, a UTC timestamp and a snapshot of the shared context, then holds it in a locked in-memory
 * queue. flush moves the whole queue into one batch and hands it to a single upload thread. That
 * thread adds the advertising id into each message's device context when the option is on, then
 * posts the batch with basic authorisation. A timer thread and track both call flush, and shutdown
 * stops both threads.
 */
package com.dorromex.analytics;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Batches tracked events in memory and uploads them as one JSON batch
 * ({@code {"batch": [...], "sentAt": ...}}) to the reporting URL, authorised with the write key.
 * A batch goes out when the queue reaches the flush size, every 30 seconds, or on {@link #flush()}.
 * Uploads run on one background thread; a batch the server refuses is dropped.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    /**
     * The first timed flush comes 30 seconds after construction, then 30 seconds after each
     * previous flush call returns; flush only hands the batch off, so slow uploads do not stretch
     * the interval.
     */
    private static final long FLUSH_INTERVAL_SECONDS = 30;
    /**
     * Applied to both connecting and reading, so each of those steps can wait up to 15 seconds
     * before the upload fails.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    /** How much the client logs. */
    public enum LogLevel {
        NONE,
        VERBOSE
    }

    private final Context mContext;
    private final String mWriteKey;
    private final String mApiUrl;
    private final LogLevel mLogLevel;
    private final int mFlushQueueSize;
    private final boolean mAttachAdvertisingId;
    private final AnalyticsContext mAnalyticsContext = new AnalyticsContext();
    /**
     * Made once per instance, so every event from one Analytics object carries the same anonymous
     * id, and a new object gets a new one.
     */
    private final String mAnonymousId = UUID.randomUUID().toString();
    /**
     * Guarded by its own monitor: track adds to it and flush empties it under that lock.
     */
    private final List<JSONObject> mQueue = new ArrayList<>();
    /**
     * With one thread, batches upload one at a time in the order flush handed them over, and
     * mAdvertisingId is only touched from that thread.
     */
    private final ExecutorService mNetworkExecutor = Executors.newSingleThreadExecutor(new DaemonThreads("Analytics-upload"));
    private final ScheduledExecutorService mFlushScheduler =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreads("Analytics-flush"));
    /**
     * Cached after the first successful lookup; it stays null while lookups fail, so each upload
     * tries again.
     */
    private String mAdvertisingId;

    Analytics(Builder builder) {
        mContext = builder.mContext.getApplicationContext();
        mWriteKey = builder.mWriteKey;
        mApiUrl = builder.mApiUrl;
        mLogLevel = builder.mLogLevel;
        mFlushQueueSize = builder.mFlushQueueSize;
        mAttachAdvertisingId = builder.mAttachAdvertisingId;
        mFlushScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, FLUSH_INTERVAL_SECONDS, FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * The context sent with every following event.
     */
    public AnalyticsContext getAnalyticsContext() {
        return mAnalyticsContext;
    }

    /**
     * Queues an event; a full queue is uploaded at once.
     */
    public void track(String event, Properties properties) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "track");
            message.put("event", event);
            message.put("messageId", UUID.randomUUID().toString());
            message.put("anonymousId", mAnonymousId);
            message.put("timestamp", isoTimestamp());
            // A null properties map becomes an empty object rather than a missing key.
            message.put("properties", new JSONObject(properties == null ? new Properties() : properties));
            // The copy is taken under the context object's monitor, which keeps it whole only
            // against writers that lock the same object.
            synchronized (mAnalyticsContext) {
                message.put("context", new JSONObject(mAnalyticsContext));
            }
        } catch (JSONException e) {
            log("Unable to queue event " + event + ": " + e.getMessage());
            return;
        }
        boolean full;
        synchronized (mQueue) {
            mQueue.add(message);
            // Example: with the default size 20, the 20th queued event makes the size 20, so full
            // is true and flush runs on this caller's thread once the lock is released.
            full = mQueue.size() >= mFlushQueueSize;
        }
        log("Queued " + event);
        if (full) {
            flush();
        }
    }

    /**
     * Uploads the queued events now.
     */
    public void flush() {
        final List<JSONObject> batch;
        synchronized (mQueue) {
            // An empty queue returns before touching the executor, so timer ticks with nothing
            // tracked do no network work.
            if (mQueue.isEmpty()) {
                return;
            }
            // Copying and clearing in one locked step means events tracked while this batch
            // uploads start the next batch, not this one.
            batch = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        // By now the batch has left the queue, so after shutdown its events are not sent.
        if (mNetworkExecutor.isShutdown()) {
            return;
        }
        mNetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                upload(batch);
            }
        });
    }

    /**
     * Stops the timer and the upload thread; queued events that were not flushed are dropped.
     */
    public void shutdown() {
        // shutdownNow cancels the pending timer run; shutdown lets uploads already handed over
        // finish while the executor refuses new ones, which flush checks for.
        mFlushScheduler.shutdownNow();
        mNetworkExecutor.shutdown();
    }

    private void upload(List<JSONObject> batch) {
        HttpURLConnection connection = null;
        try {
            JSONArray messages = new JSONArray();
            String advertisingId = getAdvertisingId();
            for (JSONObject message : batch) {
                // The id is written into the message objects at send time, so messages queued
                // before the id was known still carry it.
                if (advertisingId != null) {
                    JSONObject context = message.getJSONObject("context");
                    JSONObject device = context.optJSONObject("device");
                    // A context with no device object gets one created to hold the id.
                    if (device == null) {
                        device = new JSONObject();
                        context.put("device", device);
                    }
                    device.put("advertisingId", advertisingId);
                }
                messages.put(message);
            }
            JSONObject body = new JSONObject();
            body.put("batch", messages);
            body.put("sentAt", isoTimestamp());
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(mApiUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The write key is the user name with an empty password, hence the colon appended
            // before base64.
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString((mWriteKey + ":").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            // Any 3xx, 4xx or 5xx answer counts as refused and the batch is dropped, as is one
            // that fails below with an IO or JSON error; nothing goes back into the queue.
            if (code >= 300) {
                log("Upload of " + batch.size() + " events refused: " + code);
            } else {
                try (InputStream in = connection.getInputStream()) {
                    while (in.read() != -1) {
                        // drain, so the connection can be reused
                    }
                }
                log("Uploaded " + batch.size() + " events");
            }
        } catch (IOException | JSONException e) {
            log("Upload of " + batch.size() + " events failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                // The connection is closed on success and failure alike.
                connection.disconnect();
            }
        }
    }

    /**
     * Runs on the upload thread: the advertising id lookup blocks.
     */
    private String getAdvertisingId() {
        // With the option off no lookup is made, so no blocking call happens.
        if (!mAttachAdvertisingId) {
            return null;
        }
        if (mAdvertisingId == null) {
            try {
                // Any failure of the lookup is caught and only logged, leaving the id null for
                // this batch.
                mAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
            } catch (Exception e) {
                log("No advertising id: " + e.getMessage());
            }
        }
        return mAdvertisingId;
    }

    private void log(String message) {
        // NONE logs nothing; VERBOSE writes every message at verbose level under the Analytics
        // tag.
        if (mLogLevel == LogLevel.VERBOSE) {
            Log.v(TAG, message);
        }
    }

    private static String isoTimestamp() {
        // A new formatter each call, since SimpleDateFormat is not thread-safe and this runs on
        // both the caller's thread and the upload thread.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Background threads that never keep the process alive on their own. */
    private static final class DaemonThreads implements ThreadFactory {
        private final String mName;

        DaemonThreads(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, mName);
            // Both executors use this, so their threads never hold the process open while events
            // are still queued.
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * Builds an {@link Analytics} instance for one write key.
     */
    public static class Builder {
        private final Context mContext;
        private final String mWriteKey;
        private String mApiUrl;
        /**
         * Defaults: no logging, a batch once 20 events are queued, and the advertising id
         * attached.
         */
        private LogLevel mLogLevel = LogLevel.NONE;
        private int mFlushQueueSize = 20;
        private boolean mAttachAdvertisingId = true;

        /**
         * Context and write key are checked here and the URL at build, so every built instance has
         * all three.
         */
        public Builder(Context context, String writeKey) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            if (writeKey == null || writeKey.isEmpty()) {
                throw new IllegalArgumentException("writeKey must not be null or empty.");
            }
            mContext = context;
            mWriteKey = writeKey;
        }

        /** The URL the batches are posted to. */
        public Builder apiUrl(String apiUrl) {
            mApiUrl = apiUrl;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        /** The number of queued events that makes a batch go out at once. */
        public Builder flushQueueSize(int flushQueueSize) {
            // Zero or less is refused; a size of 1 sends each event as soon as it is tracked.
            if (flushQueueSize < 1) {
                throw new IllegalArgumentException("flushQueueSize must be at least 1.");
            }
            mFlushQueueSize = flushQueueSize;
            return this;
        }

        /** Whether each event's context carries the device's advertising id. */
        public Builder attachAdvertisingId(boolean attachAdvertisingId) {
            mAttachAdvertisingId = attachAdvertisingId;
            return this;
        }

        public Analytics build() {
            // The URL has no default, so building without apiUrl throws rather than creating a
            // client with nowhere to post.
            if (mApiUrl == null || mApiUrl.isEmpty()) {
                throw new IllegalStateException("apiUrl must be set.");
            }
            return new Analytics(this);
        }
    }
}
