package com.dorromex.tappointauth.dagger;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.tappointauth.connect.HttpRequester;
import com.dorromex.tappointauth.connect.IHttpRequester;
import com.dorromex.tappointauth.connect.UrlConnectionFactory;
import com.dorromex.utility.Parameter;

import dagger.ObjectGraph;

/**
 * The component of dependencies to initialise the module for injection.
 */
public class TpAuthComponent
{
    private ObjectGraph mGraph;

    /**
     * Initialise the module and create the object graph.
     *
     * @param context the context that is used to provide what is needed in the module.
     */
    public void initialise(final Context context, final ConfigManager configManager)
    {
        Parameter.isNotNull(context, "Context must not be null");
        Parameter.isNotNull(configManager, "configManager must not be null");

        // The default requester gets its own UrlConnectionFactory, separate from the one the
        // module provides.
        createObjectGraph(context, configManager, new HttpRequester(new UrlConnectionFactory(), context));
    }

    /**
     * This works like the overload above but takes a caller-supplied requester, which the graph
     * then provides.
     */
    public void initialise(final Context context, final ConfigManager configManager, final IHttpRequester requester)
    {
        Parameter.isNotNull(context, "Context must not be null");
        Parameter.isNotNull(configManager, "configManager must not be null");
        Parameter.isNotNull(requester, "HttpRequester must not be null");

        createObjectGraph(context, configManager, requester);
    }

    private void createObjectGraph(final Context context, final ConfigManager configManager, final IHttpRequester
            requester)
    {
        // Each call builds a fresh graph and registers it under TpAuthModule.GRAPH_KEY, so calling
        // initialise again replaces mGraph.
        mGraph = ObjectGraph.create(new TpAuthModule(context, requester, configManager));

        ObjectGraphRepository.getInstance().add(TpAuthModule.GRAPH_KEY, mGraph);
    }
}
