package com.dorromex.tappointauth.dagger;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.TpEventWrapper;
import com.dorromex.tappointauth.application.ApplicationProcessor;
import com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask;
import com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder;
import com.dorromex.tappointauth.connect.HttpRequester;
import com.dorromex.tappointauth.connect.IConnectionFactory;
import com.dorromex.tappointauth.connect.IHttpRequester;
import com.dorromex.tappointauth.connect.RequesterWrapper;
import com.dorromex.tappointauth.connect.UrlConnectionFactory;
import com.dorromex.tappointauth.sync.SyncBroadcastReceiver;
import com.dorromex.tappointauth.sync.SyncKeyContainer;
import com.dorromex.tappointauth.sync.SyncProcessorContainer;
import com.dorromex.tappointauth.sync.SyncRequester;
import com.dorromex.utility.Parameter;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Composite of dependencies for the component to instantiate
 * and add into the object graph for injection into members.
 */
@dagger.Module(injects = {ApplicationProcessor.class,
        ApplicationRegistrationAsyncTask.class,
        ApplicationRequestDetailBuilder.class,
        HttpRequester.class,
        RequesterWrapper.class,
        SyncRequester.class,
        SyncProcessorContainer.class,
        SyncKeyContainer.class,
        SyncBroadcastReceiver.class},
        library = true)
public class TpAuthModule
{
    // The provider methods below return these values as they are, so everything injected from this
    // graph shares them.
    private final Context mContext;
    private final IHttpRequester mRequester;
    private final ConfigManager mConfigManager;

    // TpAuthComponent registers this module's graph in ObjectGraphRepository under this key, and
    // lookups must use the same value.
    public static final int GRAPH_KEY = 9931;

    /**
     * Constructor.
     *
     * @param context       context of the application.
     * @param requester     the application object requester.
     * @param configManager access to configuration.
     */
    public TpAuthModule(final Context context, final IHttpRequester requester, final ConfigManager configManager)
    {
        Parameter.isNotNull(context, "Context must not be null");

        Parameter.isNotNull(requester, "Requester must not be null");

        Parameter.isNotNull(configManager, "configManager must not be null");

        mContext = context;
        mRequester = requester;
        mConfigManager = configManager;
    }

    /**
     * Get the context
     *
     * @return context from the constructor
     */
    @Provides
    @Singleton
    Context providesContext()
    {
        return mContext;
    }

    /**
     * Access to the config manager object.
     *
     * @return config manager object.
     */
    @Provides
    @Singleton
    ConfigManager providesConfigManager()
    {
        return mConfigManager;
    }

    /**
     * Get the URL connection factory object.
     *
     * @return new UrlConnectionFactory
     */
    @Provides
    @Singleton
    IConnectionFactory providesConnectionFactory()
    {
        // @Singleton makes the graph call this once and share the instance. Without it, each
        // injection would get a new factory.
        return new UrlConnectionFactory();
    }

    /**
     * Get the requester object.
     *
     * @return requester from the constructor.
     */
    @Provides
    @Singleton
    IHttpRequester providesRequester()
    {
        // Injected classes share the exact requester passed to initialise, including a
        // caller-supplied one.
        return mRequester;
    }

    // This is bound by return type, so injections of TpEventWrapper get this instance whatever the
    // method is called.
    @Provides
    @Singleton
    TpEventWrapper providesAnalyticsWrapper()
    {
        return new TpEventWrapper();
    }

    // This is a singleton only within this graph. A second initialise builds a new graph with a
    // new container.
    @Provides
    @Singleton
    public SyncKeyContainer providesSyncKeyContainer()
    {
        return new SyncKeyContainer();
    }
}
