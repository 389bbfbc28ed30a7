/*
 * Dagger binding for ConfigSyncRequester. attach looks up bindings for ConfigManager,
 * RequesterWrapper and Context, getDependencies lists all three for members injection, and get
 * constructs a requester and injects them. The binding is declared non-singleton, so each get
 * returns a new requester.
 */
package com.dorromex.config.sync;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequesterWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates and injects {@link ConfigSyncRequester} instances.
 */
public final class ConfigSyncRequester$$InjectAdapter extends Binding<ConfigSyncRequester> implements Provider<ConfigSyncRequester>, MembersInjector<ConfigSyncRequester> {
  private Binding<ConfigManager> mConfigManager;
  private Binding<RequesterWrapper> mRequesterWrapper;
  private Binding<Context> mContext;

  public ConfigSyncRequester$$InjectAdapter() {
    super("com.dorromex.config.sync.ConfigSyncRequester", "members/com.dorromex.config.sync.ConfigSyncRequester", false, ConfigSyncRequester.class);
  }

  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified type name, with ConfigSyncRequester.class given as
    // the class that requires them.
    mConfigManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", ConfigSyncRequester.class, getClass().getClassLoader());
    mRequesterWrapper = (Binding<RequesterWrapper>) linker.requestBinding("com.dorromex.tappointauth.connect.RequesterWrapper", ConfigSyncRequester.class, getClass().getClassLoader());
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", ConfigSyncRequester.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfigManager);
    injectMembersBindings.add(mRequesterWrapper);
    injectMembersBindings.add(mContext);
  }

  @Override
  public ConfigSyncRequester get() {
    ConfigSyncRequester result = new ConfigSyncRequester();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigSyncRequester object) {
    // Fills the three package-private @Inject fields. attach must have run first, or these get
    // calls hit null bindings.
    object.mConfigManager = mConfigManager.get();
    object.mRequesterWrapper = mRequesterWrapper.get();
    object.mContext = mContext.get();
  }

}
