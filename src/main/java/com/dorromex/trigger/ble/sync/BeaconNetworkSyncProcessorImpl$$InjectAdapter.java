package com.dorromex.trigger.ble.sync;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<BeaconNetworkSyncProcessorImpl>} implementation which satisfies Dagger's required API, while avoiding reflection.
 */
public final class BeaconNetworkSyncProcessorImpl$$InjectAdapter extends Binding<BeaconNetworkSyncProcessorImpl>
        implements MembersInjector<BeaconNetworkSyncProcessorImpl>, Provider<BeaconNetworkSyncProcessorImpl> {
    private Binding<BeaconNetworkSyncRequester> mRequester;
    private Binding<Context> mContext;

    public BeaconNetworkSyncProcessorImpl$$InjectAdapter() {
        // The first key provides the class and the second injects its members. NOT_SINGLETON means
        // each get() builds a new instance.
        super("com.dorromex.trigger.ble.sync.BeaconNetworkSyncProcessorImpl", "members/com.dorromex.trigger.ble.sync.BeaconNetworkSyncProcessorImpl", NOT_SINGLETON, BeaconNetworkSyncProcessorImpl.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified name of the matching field's type.
        mRequester = (Binding<BeaconNetworkSyncRequester>) linker.requestBinding("com.dorromex.trigger.ble.sync.BeaconNetworkSyncRequester", BeaconNetworkSyncProcessorImpl.class, getClass().getClassLoader());
        mContext = (Binding<Context>) linker.requestBinding("android.content.Context", BeaconNetworkSyncProcessorImpl.class, getClass().getClassLoader());
    }

    /**
     * Collects the bindings this binding depends on.
     * @param getBindings Bindings required to provide an instance.
     * @param injectMembersBindings Bindings required to inject the members of an instance.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members set is filled. The class is built with its no-arg constructor, so
        // nothing is injected through it.
        injectMembersBindings.add(mRequester);
        injectMembersBindings.add(mContext);
    }

    /**
     * Returns a new instance with all {@code @Inject} fields injected.
     */
    @Override
    public BeaconNetworkSyncProcessorImpl get() {
        BeaconNetworkSyncProcessorImpl result = new BeaconNetworkSyncProcessorImpl();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} fields on the given object.
     */
    @Override
    public void injectMembers(BeaconNetworkSyncProcessorImpl object) {
        // Requires attach to have run first, since these bindings are null until then.
        object.mRequester = mRequester.get();
        object.mContext = mContext.get();
    }

}
