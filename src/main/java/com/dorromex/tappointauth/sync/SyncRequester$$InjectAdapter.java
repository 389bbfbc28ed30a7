/*
 * Dagger binding that builds SyncRequester through its no-argument constructor and then fills its
 * three package-visible fields. attach must run first so the linker resolves the requester
 * wrapper, prepare-sync result processor and config manager bindings. getDependencies then reports
 * them as members-injection dependencies, and get or injectMembers copies each binding's current
 * instance into the target.
 */
package com.dorromex.tappointauth.sync;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SyncRequester$$InjectAdapter extends Binding<SyncRequester> implements MembersInjector<SyncRequester>, Provider<SyncRequester> {
    private Binding<RequesterWrapper> mRequesterWrapper;
    private Binding<PrepareSyncResultProcessor> mResultProcessor;
    private Binding<ConfigManager> mConfigManager;

    public SyncRequester$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get call builds a new
        // SyncRequester.
        super("com.dorromex.tappointauth.sync.SyncRequester", "members/com.dorromex.tappointauth.sync.SyncRequester", false, SyncRequester.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each dependency is keyed by its fully qualified class name and requested on behalf of
        // SyncRequester with this adapter's class loader.
        mRequesterWrapper = (Binding<RequesterWrapper>) linker.requestBinding("com.dorromex.tappointauth.connect.RequesterWrapper", SyncRequester.class, getClass().getClassLoader());
        mResultProcessor = (Binding<PrepareSyncResultProcessor>) linker.requestBinding("com.dorromex.tappointauth.sync.PrepareSyncResultProcessor", SyncRequester.class, getClass().getClassLoader());
        mConfigManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", SyncRequester.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mRequesterWrapper);
        injectMembersBindings.add(mResultProcessor);
        injectMembersBindings.add(mConfigManager);
    }

    @Override
    public SyncRequester get() {
        SyncRequester result = new SyncRequester();
        // The constructor alone leaves the fields null, so prepareForSync needs this step to have
        // its wrapper, processor and config.
        injectMembers(result);

        return result;
    }

    @Override
    public void injectMembers(SyncRequester object) {
        object.mRequesterWrapper = mRequesterWrapper.get();
        object.mResultProcessor = mResultProcessor.get();
        object.mConfigManager = mConfigManager.get();
    }

}
