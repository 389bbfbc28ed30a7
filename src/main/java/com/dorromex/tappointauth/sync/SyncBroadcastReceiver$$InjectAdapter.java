package com.dorromex.tappointauth.sync;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.dorromex.tappointauth.sync.SyncBroadcastReceiver}
 */
public final class SyncBroadcastReceiver$$InjectAdapter extends Binding<SyncBroadcastReceiver> implements MembersInjector<SyncBroadcastReceiver>, Provider<SyncBroadcastReceiver> {

    private Binding<Context> mContext;
    private Binding<SyncProcessorContainer> mSyncProcessorContainer;

    /**
     * Construct a binding.
     */
    public SyncBroadcastReceiver$$InjectAdapter() {
        // The false flag means each get() creates a new receiver.
        super("com.dorromex.tappointauth.sync.SyncBroadcastReceiver", "members/com.dorromex.tappointauth.sync.SyncBroadcastReceiver", false, SyncBroadcastReceiver.class);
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
        // Keys are fully qualified type names. Both dependencies are field injected, so they are
        // listed under injectMembersBindings.
        mContext = (Binding<Context>) linker.requestBinding("android.content.Context", SyncBroadcastReceiver.class, getClass().getClassLoader());
        mSyncProcessorContainer = (Binding<SyncProcessorContainer>) linker.requestBinding("com.dorromex.tappointauth.sync.SyncProcessorContainer", SyncBroadcastReceiver.class, getClass().getClassLoader());
    }

    /**
     * Returns the binding for the provided key.
     *
     * @throws IllegalArgumentException when this binding doesn't understand the key
     */
    @Override
    public SyncBroadcastReceiver get() {
        // The constructor may already inject from the repository, and injectMembers then
        // overwrites both fields. Only the constructor sets injectionCompleted, so handleSync
        // still ignores intents when the repository had no graph.
        SyncBroadcastReceiver result = new SyncBroadcastReceiver();
        injectMembers(result);

        return result;
    }

    /**
     * Copies injectable state to the provided instance.
     *
     * @throws NullPointerException if {@code object} is null
     */
    @Override
    public void injectMembers(SyncBroadcastReceiver object) {
        // attach must run first, otherwise these bindings are null.
        object.mContext = mContext.get();
        object.mSyncProcessorContainer = mSyncProcessorContainer.get();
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
        injectMembersBindings.add(mContext);
        injectMembersBindings.add(mSyncProcessorContainer);
    }

}
