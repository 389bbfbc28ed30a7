/*
 * Dagger binding that creates RequesterWrapper through its no-argument constructor and then fills
 * its two injected fields. attach must run first, because it resolves the HttpRequester and
 * ConfigManager bindings that get and injectMembers read.
 */
package com.dorromex.tappointauth.connect;

import com.dorromex.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a Dagger inject adapter for {@link RequesterWrapper}.
 */
public final class RequesterWrapper$$InjectAdapter extends Binding<RequesterWrapper>
    implements Provider<RequesterWrapper>, MembersInjector<RequesterWrapper> {
  private Binding<HttpRequester> mRequester;
  private Binding<ConfigManager> mConfigManager;

  public RequesterWrapper$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on the
    // class.
    super("com.dorromex.tappointauth.connect.RequesterWrapper", "members/com.dorromex.tappointauth.connect.RequesterWrapper", true, RequesterWrapper.class);
  }

  /**
   * Requests the bindings for the injected fields from the linker.
   */
  @Override public void attach(Linker linker) {
    mRequester = (Binding<HttpRequester>) linker.requestBinding("com.dorromex.tappointauth.connect.HttpRequester", RequesterWrapper.class, getClass().getClassLoader());
    mConfigManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", RequesterWrapper.class, getClass().getClassLoader());
  }

  /**
   * Adds the field injection bindings to the members injection set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are registered as members-injection dependencies because they are assigned to fields
    // after construction rather than passed to the constructor.
    injectMembersBindings.add(mRequester);
    injectMembersBindings.add(mConfigManager);
  }

  @Override public RequesterWrapper get() {
    RequesterWrapper result  =  new RequesterWrapper();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(RequesterWrapper object) {
    // Each field receives the instance its binding provides at the moment this runs.
    object.mRequester = mRequester.get();
    object.mConfigManager = mConfigManager.get();
  }

}
