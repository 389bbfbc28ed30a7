/*
 * Binding that builds LogoutResponseProcessor, injecting its ConfigManager field and then any
 * members of AbstractProcessor through a supertype members binding. attach must run first because
 * get and injectMembers read the bindings it stores.
 */
package com.dorromex.consumerauth.processor;

import com.dorromex.config.ConfigManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link LogoutResponseProcessor}.
 *
 */
public final class LogoutResponseProcessor$$InjectAdapter extends Binding<LogoutResponseProcessor>
  implements MembersInjector<LogoutResponseProcessor>, Provider<LogoutResponseProcessor> {
  private Binding<ConfigManager> mConfigManager;
  private Binding<AbstractProcessor> supertype;

  public LogoutResponseProcessor$$InjectAdapter() {
    // Not singleton-scoped, so each get() constructs a fresh processor.
    super("com.dorromex.consumerauth.processor.LogoutResponseProcessor", "members/com.dorromex.consumerauth.processor.LogoutResponseProcessor", false, LogoutResponseProcessor.class);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfigManager = (Binding<ConfigManager>) linker.requestBinding("com.dorromex.config.ConfigManager", LogoutResponseProcessor.class, getClass().getClassLoader());
    // The false flag lets the supertype binding resolve even though AbstractProcessor may declare
    // nothing to inject.
    supertype = (Binding<AbstractProcessor>) linker.requestBinding("members/com.dorromex.consumerauth.processor.AbstractProcessor", LogoutResponseProcessor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are member dependencies; nothing is needed for construction.
    injectMembersBindings.add(mConfigManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LogoutResponseProcessor get() {
    LogoutResponseProcessor result = new LogoutResponseProcessor();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LogoutResponseProcessor object) {
    // The ConfigManager field is filled before the supertype step.
    object.mConfigManager = mConfigManager.get();
    supertype.injectMembers(object);
  }

}
