package com.dorromex.tappointauth.sync;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SyncProgressRequester}
 */
public final class SyncProgressRequester$$InjectAdapter extends Binding<SyncProgressRequester> implements Provider<SyncProgressRequester> {
    private Binding<RequesterWrapper> requesterWrapper;
    private Binding<ConfigManager> configManager;
    private Binding<SyncProgressProcessor> resultProcessor;

    /**
     * Construct a binding.
     */
    public SyncProgressRequester$$InjectAdapter() {
        // Unscoped: each get() creates a new requester.
        super("com.dorromex.tappointauth.sync.SyncProgressRequester", "members/com.dorromex.tappointauth.sync.SyncProgressRequester", false, SyncProgressRequester.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     *
     * @param linker Used to obtain the bindings/providers of this binding's
     *               dependencies, and to request that their {@link #get()} method be
     *               invoked before this binding's {@link #get()} method.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // All three dependencies are constructor arguments, so they go into getBindings and are
        // resolved in get().
        requesterWrapper = (Binding<RequesterWrapper>) linker.requestBinding("com.dorromex.tappointauth.connect.RequesterWrapper", SyncProgressRequester.class, getClass().getClassLoader());
        configManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", SyncProgressRequester.class, getClass().getClassLoader());
        resultProcessor = (Binding<SyncProgressProcessor>) linker.requestBinding("com.dorromex.tappointauth.sync.SyncProgressProcessor", SyncProgressRequester.class, getClass().getClassLoader());
    }

    /**
     * Returns the binding for the provided key.
     *
     * @throws IllegalArgumentException when this binding doesn't understand the key
     */
    @Override
    public SyncProgressRequester get() {
        // attach must run first. The argument order must match the constructor's parameter order.
        SyncProgressRequester result = new SyncProgressRequester(requesterWrapper.get(), configManager.get(), resultProcessor.get());

        return result;
    }

    /**
     * Adds the transitive dependencies of this binding to {@code get}. Requires
     * that this binding's {@link #attach} method be invoked before this method
     * is.
     *
     * @param getBindings        type of objects constructed by this binding.
     * @param injectMembersBindings
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(requesterWrapper);
        getBindings.add(configManager);
        getBindings.add(resultProcessor);
    }

}
