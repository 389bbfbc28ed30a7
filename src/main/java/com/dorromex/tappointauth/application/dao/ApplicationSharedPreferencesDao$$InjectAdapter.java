package com.dorromex.tappointauth.application.dao;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class file containing a generated binding for fields annotated with
 * @Inject and constructors annotated with @Inject.
 */
public final class ApplicationSharedPreferencesDao$$InjectAdapter extends Binding<ApplicationSharedPreferencesDao> implements Provider<ApplicationSharedPreferencesDao> {
  private Binding<android.content.Context> context;

  public ApplicationSharedPreferencesDao$$InjectAdapter() {
    super("com.dorromex.tappointauth.application.dao.ApplicationSharedPreferencesDao", "members/com.dorromex.tappointauth.application.dao.ApplicationSharedPreferencesDao", false, com.dorromex.tappointauth.application.dao.ApplicationSharedPreferencesDao.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<android.content.Context>)linker.requestBinding("android.content.Context", com.dorromex.tappointauth.application.dao.ApplicationSharedPreferencesDao.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public ApplicationSharedPreferencesDao get() {
    return new ApplicationSharedPreferencesDao(context.get());
  }

}
