package com.dorromex.tappointauth.application.async;

import com.dorromex.tappointauth.connect.RequesterWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link ApplicationRegistrationAsyncTask}
 * and its members. Note that this unsuitable for direct use
 * as a {@code Provider} or {@code MembersInjector}.
 * Instead, use a {@link dagger.ObjectGraph ObjectGraph} to
 * create and inject instances.
 */
public final class ApplicationRegistrationAsyncTask$$InjectAdapter extends Binding<ApplicationRegistrationAsyncTask> implements Provider<ApplicationRegistrationAsyncTask>, MembersInjector<ApplicationRegistrationAsyncTask> {
  private Binding<RequesterWrapper> mConnection;

  public ApplicationRegistrationAsyncTask$$InjectAdapter() {
    // Not a singleton, so each get(), including calls through the Provider injected into
    // ApplicationProcessor, returns a new task. This matters because an AsyncTask runs only once.
    super("com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask", "members/com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask", false, ApplicationRegistrationAsyncTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must be the exact qualified name of RequesterWrapper.
    mConnection = (Binding<RequesterWrapper>) linker.requestBinding("com.dorromex.tappointauth.connect.RequesterWrapper", ApplicationRegistrationAsyncTask.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get the bindings for this object's dependencies,
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The only dependency is the mConnection field. The no-argument constructor needs nothing in
    // getBindings.
    injectMembersBindings.add(mConnection);
  }

  /**
   * Returns a fully-injected instance. To do so, may get and inject other instances.
   */
  @Override
  public ApplicationRegistrationAsyncTask get() {
    ApplicationRegistrationAsyncTask result = new ApplicationRegistrationAsyncTask();
    injectMembers(result);
    return result;
  }

  /**
   * Populates the supplied instance wtih injected dependencies. Call
   * this method only if this binding instance need to be created and
   * injected by other means than the Provider interface. This should
   * be used in conjunction with a JIT binding of type ApplicationRegistrationAsyncTask.
   */
  @Override
  public void injectMembers(ApplicationRegistrationAsyncTask members) {
    members.mConnection = mConnection.get();
  }

}
