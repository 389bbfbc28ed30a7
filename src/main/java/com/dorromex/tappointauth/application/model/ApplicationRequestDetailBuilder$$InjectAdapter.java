package com.dorromex.tappointauth.application.model;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link ApplicationRequestDetailBuilder}
 * and its members. Note that this unsuitable for direct use
 * as a {@code Provider} or {@code MembersInjector}.
 * Instead, use a {@link dagger.ObjectGraph ObjectGraph} to
 * create and inject instances.
 */
public final class ApplicationRequestDetailBuilder$$InjectAdapter extends Binding<ApplicationRequestDetailBuilder> implements Provider<ApplicationRequestDetailBuilder>, MembersInjector<ApplicationRequestDetailBuilder> {
  private Binding<Context> mContext;

  public ApplicationRequestDetailBuilder$$InjectAdapter() {
    // Not a singleton: each get() returns a new builder. The builder fetches its ConfigManager on
    // every create() rather than at injection.
    super("com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder", "members/com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder", false, ApplicationRequestDetailBuilder.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Context is the only dependency, resolved by the exact key "android.content.Context".
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationRequestDetailBuilder.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get the bindings for this object's dependencies,
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Registered as a member dependency because the builder has a no-argument constructor.
    injectMembersBindings.add(mContext);
  }

  /**
   * Returns a fully-injected instance. To do so, may get and inject other instances.
   */
  @Override
  public ApplicationRequestDetailBuilder get() {
    ApplicationRequestDetailBuilder result = new ApplicationRequestDetailBuilder();
    injectMembers(result);
    return result;
  }

  /**
   * Populates the supplied instance wtih injected dependencies. Call
   * this method only if this binding instance need to be created and
   * injected by other means than the Provider interface. This should
   * be used in conjunction with a JIT binding of type ApplicationRequestDetailBuilder.
   */
  @Override
  public void injectMembers(ApplicationRequestDetailBuilder members) {
    members.mContext = mContext.get();
  }

}
