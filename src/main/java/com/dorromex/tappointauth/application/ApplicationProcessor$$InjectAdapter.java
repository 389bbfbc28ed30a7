package com.dorromex.tappointauth.application;

import android.content.Context;

import com.dorromex.tappointauth.TpEventWrapper;
import com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask;
import com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link ApplicationProcessor}
 * and its members. Note that this unsuitable for direct use
 * as a {@code Provider} or {@code MembersInjector}.
 * Instead, use a {@link dagger.ObjectGraph ObjectGraph} to
 * create and inject instances.
 */
public final class ApplicationProcessor$$InjectAdapter extends Binding<ApplicationProcessor> implements Provider<ApplicationProcessor>, MembersInjector<ApplicationProcessor> {
  private Binding<ApplicationRequestDetailBuilder> mDetailBuilder;
  private Binding<Provider<ApplicationRegistrationAsyncTask>> mTaskProvider;
  private Binding<Context> mContext;
  private Binding<TpEventWrapper> mAnalyticsTracker;

  /**
   * Keys are the qualified type name for provision and a "members/" form for member injection.
   * false marks the binding as not a singleton, so each get() builds a new processor.
   */
  public ApplicationProcessor$$InjectAdapter() {
    super("com.dorromex.tappointauth.application.ApplicationProcessor", "members/com.dorromex.tappointauth.application.ApplicationProcessor", false, ApplicationProcessor.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must match the declared field type exactly, including the Provider type
    // argument, or linking fails.
    mDetailBuilder = (Binding<ApplicationRequestDetailBuilder>) linker.requestBinding("com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder", ApplicationProcessor.class, getClass().getClassLoader());
    mTaskProvider = (Binding<Provider<ApplicationRegistrationAsyncTask>>) linker.requestBinding("javax.inject.Provider<com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask>", ApplicationProcessor.class, getClass().getClassLoader());
    mContext = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationProcessor.class, getClass().getClassLoader());
    mAnalyticsTracker = (Binding<TpEventWrapper>) linker.requestBinding("com.dorromex.tappointauth.TpEventWrapper", ApplicationProcessor.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get the bindings for this object's dependencies,
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four dependencies are field injections. None go into getBindings because the constructor
    // takes no arguments.
    injectMembersBindings.add(mDetailBuilder);
    injectMembersBindings.add(mTaskProvider);
    injectMembersBindings.add(mContext);
    injectMembersBindings.add(mAnalyticsTracker);
  }

  /**
   * Returns a fully-injected instance. To do so, may get and inject other instances.
   */
  @Override
  public ApplicationProcessor get() {
    // The constructor already injects itself from the repository graph, so injectMembers then sets
    // the same four fields a second time from these bindings.
    ApplicationProcessor result = new ApplicationProcessor();
    injectMembers(result);
    return result;
  }

  /**
   * Populates the supplied instance wtih injected dependencies. Call
   * this method only if this binding instance need to be created and
   * injected by other means than the Provider interface. This should
   * be used in conjunction with a JIT binding of type ApplicationProcessor.
   */
  @Override
  public void injectMembers(ApplicationProcessor members) {
    members.mDetailBuilder = mDetailBuilder.get();
    // A Provider is stored rather than a task, so the processor can obtain a new task for each
    // request.
    members.mTaskProvider = mTaskProvider.get();
    members.mContext = mContext.get();
    members.mAnalyticsTracker = mAnalyticsTracker.get();
  }

}
