package com.dorromex.tappointauth.connect;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a Dagger inject adapter for {@link HttpRequester}.
 */
public final class HttpRequester$$InjectAdapter extends Binding<HttpRequester> implements Provider<HttpRequester> {
  private Binding<IConnectionFactory> connectionFactory;
  private Binding<Context> context;

  public HttpRequester$$InjectAdapter() {
    // The third argument is false, so the binding is not a singleton and each get() builds a new
    // HttpRequester.
    super("com.dorromex.tappointauth.connect.HttpRequester", "members/com.dorromex.tappointauth.connect.HttpRequester", false, HttpRequester.class);
  }

  /**
   * Requests the bindings for the constructor dependencies from the linker.
   */
  @Override public void attach(Linker linker) {
    // The keys are fully qualified type names and must match the provided bindings. attach must
    // run before get().
    connectionFactory = (Binding<IConnectionFactory>) linker.requestBinding("com.dorromex.tappointauth.connect.IConnectionFactory", HttpRequester.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", HttpRequester.class, getClass().getClassLoader());
  }

  /**
   * Adds the constructor dependency bindings to the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(connectionFactory);
    getBindings.add(context);
  }

  @Override public HttpRequester get() {
    HttpRequester result  =  new HttpRequester(connectionFactory.get(), context.get());
    return result;
  }

}
