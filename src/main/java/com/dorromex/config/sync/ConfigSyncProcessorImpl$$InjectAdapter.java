/*
 * Dagger binding for ConfigSyncProcessorImpl. attach asks the linker for the requester and Context
 * bindings, getDependencies reports both as members-injection dependencies, and get builds a
 * processor and fills its two fields. attach must run before get or injectMembers, because the
 * binding fields start null.
 */
package com.dorromex.config.sync;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates and injects {@link ConfigSyncProcessorImpl} instances.
 */
public final class ConfigSyncProcessorImpl$$InjectAdapter extends Binding<ConfigSyncProcessorImpl> implements Provider<ConfigSyncProcessorImpl>, MembersInjector<ConfigSyncProcessorImpl> {
  private Binding<ConfigSyncRequester> mRequester;
  private Binding<Context> mContext;

  public ConfigSyncProcessorImpl$$InjectAdapter() {
    // false marks the binding as not singleton, so each get call yields a separate processor.
    super("com.dorromex.config.sync.ConfigSyncProcessorImpl", "members/com.dorromex.config.sync.ConfigSyncProcessorImpl", false, ConfigSyncProcessorImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    mRequester = (Binding<ConfigSyncRequester>) linker.requestBinding("com.dorromex.config.sync.ConfigSyncRequester", ConfigSyncProcessorImpl.class, getClass().getClassLoader());
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", ConfigSyncProcessorImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRequester);
    injectMembersBindings.add(mContext);
  }

  @Override
  public ConfigSyncProcessorImpl get() {
    ConfigSyncProcessorImpl result = new ConfigSyncProcessorImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigSyncProcessorImpl object) {
    // Writes the package-private fields directly, which works only because this binding is in the
    // same package as the class.
    object.mRequester = mRequester.get();
    object.mContext = mContext.get();
  }

}
