package com.dorromex.geo;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorromex.ble.interfaces.BleConstraintHandler;
import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.geo.geofence.GeofenceFactory;
import com.dorromex.geo.geofence.GeofenceFactoryImpl;
import com.dorromex.geo.geofence.GeofenceManager;
import com.dorromex.geo.geofence.GeofenceManagerImpl;
import com.dorromex.geo.geohex.BleConstraintHandlerImpl;
import com.dorromex.geo.geohex.GeoHexCalculator;
import com.dorromex.geo.geohex.GeoHexCalculatorImpl;
import com.dorromex.geo.geohex.GeoHexFenceStrategy;
import com.dorromex.geo.geohex.GeoHexManager;
import com.dorromex.geo.geohex.GeoHexManagerImpl;
import com.dorromex.geo.geohex.GeoHexWrapper;
import com.dorromex.geo.geohex.ReportingGeoHexFenceStrategy;
import com.dorromex.geo.model.dao.DaoDependencyFactory;
import com.dorromex.geo.model.dao.DaoDependencyFactoryImpl;
import com.dorromex.geo.model.dao.GeoHexDao;
import com.dorromex.geo.reporting.GeoReportingWrapper;
import com.dorromex.geo.reporting.GeoReportingWrapperImpl;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.util.LocationConverter;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.Parameter;
import com.dorromex.utility.Subject;
import com.dorromex.utility.TimeHelper;

/**
 * Builds shared geo collaborators on first use and caches them, so most getters return the same
 * instance on every call. Only getInstance takes a lock; the lazy getters do not. A cached object
 * keeps the Context from the call that created it, and later Contexts are ignored for it.
 */
public class DependencyFactory {

    private static DependencyFactory sInstance;
    private static final Object mLock = new Object();

    private static final String CONTEXT_NOT_NULL_MESSAGE = "Parameter context must not be null.";

    private ScheduleManager mScheduleManager;
    private GeofenceManagerImpl mGeofenceManager;
    private BleConstraintHandler mBleConstraintHandler;
    private LocationServicesWrapper mLocationServiceWrapper;
    private HardwareUtil mHardwareUtil;
    private GeoReportingWrapper mGeoReportingWrapper;
    private GeoHexManager mGeoHexManager;
    private TimeHelper mTimeHelper;
    private GeoHexCalculator mGeoHexCalculator;
    private AnalyticsTracker mAnalyticsTracker;
    private DaoDependencyFactory mDaoDependencyFactory;
    private GeofenceFactory mGeofenceFactory;
    private LocationUpdatesManager mLocationUpdatesManager;
    private LocationConverter mLocationConverter;
    private GeoHexFenceStrategy mGeoHexFenceStrategy;
    private GeoHexWrapper mGeoHexWrapper;

    public static DependencyFactory getInstance() {
        synchronized (mLock) {
            if (sInstance == null) {
                // Always wires the default DAO and geofence factories. The package-private
                // constructor below accepts other implementations.
                sInstance = new DependencyFactory(new DaoDependencyFactoryImpl(), new GeofenceFactoryImpl());
            }
            return sInstance;
        }
    }

    DependencyFactory(DaoDependencyFactory daoDependencyFactory, GeofenceFactory geofenceFactory) {
        mDaoDependencyFactory = daoDependencyFactory;
        mGeofenceFactory = geofenceFactory;
    }

    GeoHexManager getGeoHexManager(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if (mGeoHexManager == null) {
            // Creating the manager also creates or reuses the reporting wrapper, geofence manager,
            // schedule manager and fence strategy. The strategy is built from those same cached
            // instances, so both objects share them.
            mGeoHexManager = new GeoHexManagerImpl(context, getGeoReportingWrapper(context), getGeofenceManager(context), getScheduleManager(context), getConfigManager(context), getGeoHexFenceStrategy(context));
        }

        return mGeoHexManager;
    }

    public LocationUpdater getLocationUpdater(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);
        // Not cached. Every call returns a new updater, and each updater builds its own
        // GoogleApiClient.
        return new LocationUpdaterImpl(context, getGeoReportingWrapper(context), getLocationServiceWrapper(), getGeoHexCalculator());
    }

    public GeoHexFenceStrategy getGeoHexFenceStrategy(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if(mGeoHexFenceStrategy == null) {
            // Reuses the cached config, geofence, calculator, reporting and schedule objects. Only
            // the Subject is new for each strategy.
            mGeoHexFenceStrategy = new ReportingGeoHexFenceStrategy(context, getConfigManager(context), getGeoHexDao(context), getGeofenceManager(context), getTimerHelper(), getGeoHexCalculator(), getGeoReportingWrapper(context), getScheduleManager(context),  getSubject());
        }

        return mGeoHexFenceStrategy;
    }

    ScheduleManager getScheduleManager(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if(mScheduleManager == null) {
            mScheduleManager = new ScheduleManagerImpl(context);
        }

        return mScheduleManager;
    }

    public GeoHexCalculator getGeoHexCalculator() {
        if(mGeoHexCalculator == null) {
            mGeoHexCalculator = new GeoHexCalculatorImpl(getGeoHexWrapper(), mGeofenceFactory, getTimerHelper());
        }

        return mGeoHexCalculator;
    }

    public GoogleApiClient getGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);
        // Each call builds a new client that is not yet connected. The caller must connect it
        // before any LocationServices call.
        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addApi(LocationServices.API)
                .build();
    }

    GoogleApiClient getGoogleApiClient(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);
        return new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
    }

    public GeoReportingWrapper getGeoReportingWrapper(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if(mGeoReportingWrapper == null) {
            mGeoReportingWrapper = new GeoReportingWrapperImpl(context, getAnalyticsTracker(), getLocationConverter());
        }

        return mGeoReportingWrapper;
    }

    public GeoHexDao getGeoHexDao(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);
        // Delegates on every call, so caching depends on the DAO factory.
        return mDaoDependencyFactory.getGeoHexDao(context);
    }

    public TimeHelper getTimerHelper() {
        if(mTimeHelper == null) {
            mTimeHelper = new TimeHelper();
        }

        return mTimeHelper;
    }

    public GeofenceManager getGeofenceManager(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if(mGeofenceManager == null) {
            mGeofenceManager = new GeofenceManagerImpl(context, getLocationServiceWrapper());
        }

        return mGeofenceManager;
    }

    public BleConstraintHandler getBleConstraintHandler(Context context) {
        if(mBleConstraintHandler == null) {
            mBleConstraintHandler = new BleConstraintHandlerImpl(getConfigManager(context), getGeoHexFenceStrategy(context));
        }

        return mBleConstraintHandler;
    }

    public LocationUpdatesManager getLocationUpdatesManager(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if(mLocationUpdatesManager == null) {
            // getLocationUpdater is called twice, so the manager receives two distinct updaters,
            // each with its own API client.
            mLocationUpdatesManager = new LocationUpdatesManager(getConfigManager(context), getGeoHexFenceStrategy(context), getLocationUpdater(context), getLocationUpdater(context));
        }

        return mLocationUpdatesManager;
    }

    LocationServicesWrapper getLocationServiceWrapper() {
        if(mLocationServiceWrapper == null) {
            mLocationServiceWrapper = new LocationServicesWrapper();
        }

        return mLocationServiceWrapper;
    }

    HardwareUtil getHardwareUtil() {
        if(mHardwareUtil == null) {
            mHardwareUtil = new HardwareUtil();
        }

        return mHardwareUtil;
    }

    private GeoHexWrapper getGeoHexWrapper() {
        if(mGeoHexWrapper == null) {
            mGeoHexWrapper = new GeoHexWrapper();
        }

        return mGeoHexWrapper;
    }

    private AnalyticsTracker getAnalyticsTracker() {
        if(mAnalyticsTracker == null) {
            // Keeps a reference to the tracker singleton so every reporting wrapper built here
            // uses the same tracker.
            mAnalyticsTracker = AnalyticsTracker.getInstance();
        }

        return mAnalyticsTracker;
    }

    public LocationConverter getLocationConverter() {
        if(mLocationConverter == null) {
            mLocationConverter = new LocationConverter();
        }

        return mLocationConverter;
    }

    /**
     * Protected so a subclass can override it. Each call returns a new Subject.
     */
    protected <T> Subject<T> getSubject() {
        return new Subject<>();
    }

    protected ConfigManager getConfigManager(Context context) {
        // Not cached here; every call asks Config again.
        return Config.getConfigManager(context);
    }

}
