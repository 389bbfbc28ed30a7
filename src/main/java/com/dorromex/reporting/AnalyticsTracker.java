/*
 * Queues analytics events, tries to attach a device location, then passes the events through a
 * consent filter to an AnalyticsWrapper. send records the caller's context weakly and queues the
 * event. If a location is given, it sends straight away. Otherwise it connects a Play Services
 * location client, whose onConnected reads the last known location. A missing location is retried
 * through the ScheduleManager timer, which calls back onTimerEnded. Connection failure or
 * suspension sends without a location. The wrapper is initialised from config on first use and
 * re-initialised by a config observer when the config changes. Shared state is guarded by lock.
 */
package com.dorromex.reporting;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorromex.analytics.Properties;
import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObserver;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.AnalyticsEventBuilderFactory;
import com.dorromex.reporting.reporter.BluetoothDeviceReporter;
import com.dorromex.reporting.reporter.BluetoothDeviceReporterImpl;
import com.dorromex.reporting.util.HardwareInteractionWrapper;
import com.dorromex.reporting.util.LocationConverter;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ScheduleManager.ScheduleManagerTimerListener {

    /**
     * Delay in milliseconds passed to the schedule manager before each location retry.
     */
    private static final long LOCATION_RETRY_TIME = 2000;
    /**
     * The timer increments the count before calling onTimerEnded, so counts 0 to 4 each start a
     * retry, giving five retries, and at count 5 the events are sent without a location.
     */
    private static final int MAX_LOCATION_RETRY_COUNT = 5;
    /**
     * Prepended to every tracked event name, so an event named "Scan" is tracked as
     * "TapPoint.Scan".
     */
    private static final String EVENT_PREFIX = "TapPoint.";
    private static final String CONTEXT_PARAMETER_WARNING = "Parameter context must not be null.";

    /**
     * Created lazily by getInstance.
     */
    private static AnalyticsTracker instance;

    /**
     * Guards the event queue, the context reference and the last config across send, flush and the
     * client and timer callbacks.
     */
    private final Object lock = new Object();

    /**
     * Events stay here until sendEvents reaches the wrapper with a config, so they are kept while
     * the context, wrapper or config is unavailable.
     */
    private List<AnalyticsEvent> mAnalyticsEventList = new ArrayList<AnalyticsEvent>();
    /**
     * Replaced on every send. Because it is weak, a collected context makes sendEvents return and
     * leaves the queue intact.
     */
    private WeakReference<Context> mContext;
    private GoogleApiClient mGoogleApiClient;
    private HardwareInteractionWrapper mHardwareInteractionWrapper;
    private ScheduleManager mScheduleManager;
    private ConfigObserver mConfigObserver;

    private AnalyticsWrapper mAnalyticsWrapper;
    private boolean isInitialised;
    private BluetoothDeviceReporter mBluetoothDeviceReporter;
    /**
     * Refreshed on each getAnalyticsWrapperWithConfiguration call and by the config observer; read
     * by the consent checks.
     */
    private AnalyticsConfig mLastAnalyticsConfig;

    /**
     * Registers this tracker as the timer listener, so every location retry ends in onTimerEnded.
     */
    AnalyticsTracker(final ScheduleManager scheduleManager) {
        Parameter.isNotNull(scheduleManager, "Parameter scheduleManager must not be null.");

        this.mScheduleManager = scheduleManager;
        this.mScheduleManager.setTimerListener(this);
    }

    /**
     * Retrieve singleton instance
     *
     * @return the singleton instance
     */
    public static synchronized AnalyticsTracker getInstance() {

        // The method is synchronized on the class, so concurrent first calls still create one
        // instance.
        if (instance == null) {
            instance = new AnalyticsTracker(new ScheduleManagerImpl());
        }

        return instance;
    }

    /**
     * Add a analytics event to the queue to be sent
     *
     * @param context The context
     * @param analyticsEvent The analytics event
     */
    public void send(final Context context, final AnalyticsEvent analyticsEvent) {
        // A null location makes send try to obtain one from Play Services before sending.
        send(context, analyticsEvent, null);
    }

    /**
     * Add a analytics event to the queue to be sent
     *
     * @param context The context
     * @param analyticsEvent The analytics event to be sent
     * @param location The current location
     */
    public void send(final Context context, final AnalyticsEvent analyticsEvent, final Location location) {
        synchronized (lock) {
            mContext = new WeakReference<>(context);

            // Runs the Bluetooth reporter's handling on every send, before this event is queued.
            getBluetoothDeviceReporter(context).handleBluetoothReportingEvent();

            mAnalyticsEventList.add(analyticsEvent);

            // Without a location the events are sent later by a client or timer callback, or at
            // once if location is off or not permitted.
            if (location == null) {
                connectToApiClientIfPermissionGranted();
            } else {
                setWrapperGlobalAnalyticsLocation(location, context);
                sendEvents();
            }
        }
    }

    /**
     * Forces the current queue to be flushed.
     *
     * @param context
     *            The application context.
     */
    public void flush(final Context context) {
        // Only forwards to the wrapper's flush; events still queued while waiting for a location
        // are not part of it.
        Parameter.isNotNull(context, CONTEXT_PARAMETER_WARNING);
        final AnalyticsWrapper analyticsWrapper;
        synchronized (lock) {
            // Reading config and possibly initialising happen under the lock, while the flush
            // itself runs outside it.
            analyticsWrapper = getAnalyticsWrapperWithConfiguration(context);
        }
        if (analyticsWrapper != null) {
            analyticsWrapper.flush();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        obtainLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        disconnectGoogleApiClient();
        sendEvents();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectGoogleApiClient();
        sendEvents();
    }

    @Override
    public void onTimerEnded() {
        // Each retry repeats the location and permission check, so if location was turned off in
        // the meantime the events are sent straight away.
        connectToApiClientIfPermissionGranted();
    }

    /**
     * Get the location client last know location and send events
     */
    private void obtainLocation() {
        synchronized (lock) {
            final Location location = getHardwareInteractionWrapper()
                    .getLastLocation(mGoogleApiClient);

            // A null last location is retried through the timer rather than sent at once.
            if (location == null) {
                handleMissingLocation();
            } else {
                final Context context = mContext.get();

                // If the context has been collected nothing is sent and the events remain queued.
                if (context != null) {
                    setWrapperGlobalAnalyticsLocation(location, context);
                    sendEvents();
                }
            }
        }
    }

    /**
     * Send all events in the AnalyticsEvent list
     */
    private void sendEvents() {
        synchronized (lock) {
            // Resets the count before sending, so the next batch gets the full five retries.
            mScheduleManager.resetRetryCount();

            final Context context = mContext.get();

            if (context == null) {
                return;
            }

            final AnalyticsWrapper analyticsWrapper = getAnalyticsWrapperWithConfiguration(context);

            // Without a wrapper or config the queue is kept for a later call.
            if (analyticsWrapper != null && mLastAnalyticsConfig != null) {
                final ReportingFilter reportingFilter = getReportingFilter(mLastAnalyticsConfig);

                for (AnalyticsEvent analyticsEvent : mAnalyticsEventList) {
                    // Events the filter rejects are not tracked, but they are still removed by the
                    // clear below.
                    if (reportingFilter.filter(analyticsEvent)) {
                        final String eventName = EVENT_PREFIX + analyticsEvent.getName();

                        final Properties properties = new Properties();
                        // The event's properties are copied into a new Properties object for
                        // tracking.
                        properties.putAll(analyticsEvent.getProperties());

                        analyticsWrapper.track(eventName, properties);
                    }
                }

                mAnalyticsEventList.clear();
            }
        }
    }

    private void setWrapperGlobalAnalyticsLocation(Location location, Context context) {
        final AnalyticsWrapper analyticsWrapper = getAnalyticsWrapperWithConfiguration(context);

        if (analyticsWrapper != null && mLastAnalyticsConfig != null) {
            // Under opt-out null is passed, and AnalyticsWrapper returns early on null, so this
            // location is not stored.
            final boolean consentOptedOut = mLastAnalyticsConfig.getConsentStatus() == ConsentStatus.OPT_OUT;

            if (consentOptedOut) {
                analyticsWrapper.setGlobalAnalyticsLocation(null);
            } else {
                analyticsWrapper.setGlobalAnalyticsLocation(location);
            }
        }
    }

    /**
     * Handle either retrying location services or sending events
     */
    private void handleMissingLocation() {
        // For example, with a count of 3 another 2000 ms retry is scheduled, and at 5 the events
        // go out without a location.
        if (mScheduleManager.getRetryCount() < MAX_LOCATION_RETRY_COUNT) {
            mScheduleManager.startLocationRetry(LOCATION_RETRY_TIME);
        } else {
            sendEvents();
        }
    }

    /**
     * Disconnects the google api client.
     */
    private void disconnectGoogleApiClient() {
        // Only a client that has finished connecting is disconnected.
        if (mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Method to determine whether to connect to google api client or send events
     */
    private void connectToApiClientIfPermissionGranted() {
        final Context context = mContext.get();

        // Needs both location services on and the permission granted; otherwise the queue is sent
        // without a location.
        if (context != null && getHardwareInteractionWrapper().isLocationEnabled(context)
                && getHardwareInteractionWrapper().isLocationPermissionGranted(context)) {

            // A connected client is reused. A client still connecting matches neither branch and
            // is left to call onConnected.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                obtainLocation();
            } else if (mGoogleApiClient == null || (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())) {
                // This tracker is passed as both the connection and failure callbacks.
                mGoogleApiClient = getHardwareInteractionWrapper().getPlayServicesLocationClient(context, this, this);
                mGoogleApiClient.connect();
            }
        } else {
            sendEvents();
        }
    }

    /**
     * Created once, bound to the application context of the first caller.
     */
    protected AnalyticsWrapper getAnalyticsWrapper(Context context)
    {
        // Built once with the first caller's application context; contexts from later calls are
        // ignored here.
        if (mAnalyticsWrapper == null) {
            mAnalyticsWrapper = new AnalyticsWrapper(context.getApplicationContext(), getConfigManager(context), getAnalyticsFactory(),
                    getLocationConverter());
        }

        return mAnalyticsWrapper;
    }

    /**
     * Retrieve the hardware interaction wrapper.
     *
     * @return the hardware interaction wrapper.
     */
    protected HardwareInteractionWrapper getHardwareInteractionWrapper() {
        if (mHardwareInteractionWrapper == null) {
            mHardwareInteractionWrapper = new HardwareInteractionWrapper(new HardwareUtil());
        }

        return mHardwareInteractionWrapper;
    }

    protected ConfigManager getConfigManager(final Context context) {
        return Config.getConfigManager(context);
    }

    protected AnalyticsFactory getAnalyticsFactory() {
        return new AnalyticsFactory();
    }

    /**
     * Re-reads the config on every call but initialises the wrapper only once. Returns null until
     * a non-null config has been seen.
     */
    private AnalyticsWrapper getAnalyticsWrapperWithConfiguration(final Context context) {
        mLastAnalyticsConfig = getAnalyticsFactory()
                .createAnalyticsConfig(getConfigManager(context));
        initializeWrapper(context, mLastAnalyticsConfig, false);

        if(isInitialised) {
            return getAnalyticsWrapper(context);
        }

        return null;
    }

    /**
     * Synchronized on this instance rather than on lock, because the config observer calls it
     * outside the lock. With reinitialise set, the previous analytics instance is shut down before
     * the new config is applied.
     */
    private synchronized void initializeWrapper(final Context context, final AnalyticsConfig analyticsConfig, final boolean reinitialise) {
        if (!isInitialised || reinitialise) {
            // A null config leaves the tracker uninitialised, so callers get a null wrapper and
            // events stay queued.
            if (analyticsConfig == null)
                return;

            if (isInitialised && reinitialise) {
                getAnalyticsWrapper(context).shutdown();
            }

            getAnalyticsWrapper(context).initialise(analyticsConfig);

            // Registered only once; later calls return early because the observer field is already
            // set.
            startObservingConfigManager(context);
            isInitialised = true;
        }
    }

    private void startObservingConfigManager(final Context context) {
        if (mConfigObserver != null) {
            return;
        }

        // Holds the application context of the context it was first given.
        mConfigObserver = new ConfigManagerObserver(context.getApplicationContext());
        getConfigManager(context).getConfigObservable().addObserver(mConfigObserver);
    }

    private class ConfigManagerObserver implements ConfigObserver {

        private final Context context;

        ConfigManagerObserver(final Context context) {
            this.context = context;
        }

        @Override public void update(final ConfigManager observable) {
            final AnalyticsConfig analyticsConfig = getAnalyticsFactory()
                    .createAnalyticsConfig(observable);

            // Null configs and configs equal to the last one are ignored, so an unchanged config
            // does not restart the analytics instance.
            if (analyticsConfig != null && !analyticsConfig.equals(mLastAnalyticsConfig)) {
                initializeWrapper(context, analyticsConfig, true);
                mLastAnalyticsConfig = analyticsConfig;
            }
        }
    }

    protected AnalyticsEventBuilderFactory getAnalyticsEventBuilderFactory() {
        return new AnalyticsEventBuilderFactory();
    }

    /**
     * A new filter is built for each batch, so it reflects the consent status of the current
     * config.
     */
    protected ReportingFilter getReportingFilter(AnalyticsConfig analyticsConfig) {
        return new ConsentFilter(analyticsConfig);
    }

    /**
     * Created once with the first context's application context and reused for all later sends.
     */
    protected BluetoothDeviceReporter getBluetoothDeviceReporter(Context context) {
        if (mBluetoothDeviceReporter == null) {
            mBluetoothDeviceReporter = new BluetoothDeviceReporterImpl(getHardwareInteractionWrapper(),
                    getConfigManager(context), this, getAnalyticsEventBuilderFactory(), context.getApplicationContext());
        }

        return mBluetoothDeviceReporter;
    }

    public LocationConverter getLocationConverter() {
        return new LocationConverter();
    }
}
