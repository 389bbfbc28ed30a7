/*
 * Dagger binding that builds ConsumerEventWrapper through its two-argument injected constructor.
 * attach resolves the Context and AnalyticsTracker bindings by type name, getDependencies lists
 * them as constructor dependencies, and get passes their current values straight into the
 * constructor.
 */
package com.dorromex.consumerauth;

import android.content.Context;

import com.dorromex.reporting.AnalyticsTracker;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject POJO.
 */
public final class ConsumerEventWrapper$$InjectAdapter extends Binding<ConsumerEventWrapper>
    implements Provider<ConsumerEventWrapper>
{

    /*==
    Binding Variables
    ==*/

    private Binding<Context> context;
    private Binding<AnalyticsTracker> tracker;

    /*==
    Constructor
    ==*/

    public ConsumerEventWrapper$$InjectAdapter()
    {
        // The false argument makes this binding not a singleton, so each get returns a new
        // wrapper.
        super(
            "com.dorromex.consumerauth.ConsumerEventWrapper",
            "members/com.dorromex.consumerauth.ConsumerEventWrapper",
            false,
            ConsumerEventWrapper.class
        );
    }

    @Override
    public void attach(Linker linker)
    {
        context = (Binding<Context>) linker.requestBinding(
            "android.content.Context",
            ConsumerEventWrapper.class,
            getClass().getClassLoader()
        );
        tracker = (Binding<AnalyticsTracker>) linker.requestBinding(
            "com.dorromex.reporting.AnalyticsTracker",
            ConsumerEventWrapper.class,
            getClass().getClassLoader()
        );
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> membersBindings)
    {
        // These go into injectBindings, not membersBindings, because they feed the constructor
        // rather than fields.
        injectBindings.add(context);
        injectBindings.add(tracker);
    }

    @Override
    public ConsumerEventWrapper get()
    {
        // The argument order must match the constructor: context first, then tracker.
        return new ConsumerEventWrapper(
            context.get(),
            tracker.get()
        );
    }

}
