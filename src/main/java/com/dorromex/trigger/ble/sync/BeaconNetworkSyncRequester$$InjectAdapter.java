package com.dorromex.trigger.ble.sync;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<BeaconNetworkSyncRequester>} implementation which satisfies Dagger's required API, while avoiding reflection.
 */
public final class BeaconNetworkSyncRequester$$InjectAdapter extends Binding<BeaconNetworkSyncRequester>
        implements MembersInjector<BeaconNetworkSyncRequester>, Provider<BeaconNetworkSyncRequester> {
    private Binding<ConfigManager> mConfigManager;
    private Binding<RequesterWrapper> mRequesterWrapper;
    private Binding<BeaconNetworkSyncResultProcessor> mResultProcessor;

    public BeaconNetworkSyncRequester$$InjectAdapter() {
        // Provide key and members key. NOT_SINGLETON gives a new requester on each get().
        super("com.dorromex.trigger.ble.sync.BeaconNetworkSyncRequester", "members/com.dorromex.trigger.ble.sync.BeaconNetworkSyncRequester", NOT_SINGLETON, BeaconNetworkSyncRequester.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies.
     */
    @Override
    public void attach(Linker linker) {
        // Each key must be the fully qualified name of the matching field's type.
        mConfigManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", BeaconNetworkSyncRequester.class, getClass().getClassLoader());
        mRequesterWrapper = (Binding<RequesterWrapper>) linker.requestBinding("com.dorromex.tappointauth.connect.RequesterWrapper", BeaconNetworkSyncRequester.class, getClass().getClassLoader());
        mResultProcessor = (Binding<BeaconNetworkSyncResultProcessor>) linker.requestBinding("com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor", BeaconNetworkSyncRequester.class, getClass().getClassLoader());
    }

    /**
     * Collects the bindings this binding depends on.
     * @param getBindings Bindings required to provide an instance.
     * @param injectMembersBindings Bindings required to inject the members of an instance.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set because the requester is created with its no-arg
        // constructor and takes nothing through it.
        injectMembersBindings.add(mConfigManager);
        injectMembersBindings.add(mRequesterWrapper);
        injectMembersBindings.add(mResultProcessor);
    }

    /**
     * Returns a new instance with all {@code @Inject} fields injected.
     */
    @Override
    public BeaconNetworkSyncRequester get() {
        // Construct first, then inject, so every field is set before the instance is returned.
        BeaconNetworkSyncRequester result = new BeaconNetworkSyncRequester();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} fields on the given object.
     */
    @Override
    public void injectMembers(BeaconNetworkSyncRequester object) {
        // Requires attach to have run, since otherwise these bindings are null.
        object.mConfigManager = mConfigManager.get();
        object.mRequesterWrapper = mRequesterWrapper.get();
        object.mResultProcessor = mResultProcessor.get();
    }

}
