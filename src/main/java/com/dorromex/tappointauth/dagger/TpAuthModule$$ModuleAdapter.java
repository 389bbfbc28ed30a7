/*
 * Registers TpAuthModule with the Dagger 1 runtime: the classes whose members it may inject, and
 * six provider bindings. getBindings maps each provided type's key string to a small adapter whose
 * get() delegates to the matching module method. Each adapter is flagged singleton and library, in
 * line with the @Singleton and library = true markings on TpAuthModule. The key strings are how
 * the object graph finds bindings, so they must stay equal to the fully qualified names of the
 * provided and injected types.
 */
package com.dorromex.tappointauth.dagger;

import android.content.Context;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.TpEventWrapper;
import com.dorromex.tappointauth.connect.IConnectionFactory;
import com.dorromex.tappointauth.connect.IHttpRequester;
import com.dorromex.tappointauth.sync.SyncKeyContainer;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * Generated module adapter that registers the bindings provided by TpAuthModule.
 */
public final class TpAuthModule$$ModuleAdapter extends ModuleAdapter<TpAuthModule> {
  /**
   * Each entry is "members/" plus a fully qualified class name, the key form for member injection;
   * the nine entries are the nine classes listed in the module's injects.
   */
  private static final String[] INJECTS = { "members/com.dorromex.tappointauth.application.ApplicationProcessor", "members/com.dorromex.tappointauth.application.async.ApplicationRegistrationAsyncTask", "members/com.dorromex.tappointauth.application.model.ApplicationRequestDetailBuilder", "members/com.dorromex.tappointauth.connect.HttpRequester", "members/com.dorromex.tappointauth.connect.RequesterWrapper", "members/com.dorromex.tappointauth.sync.SyncRequester", "members/com.dorromex.tappointauth.sync.SyncProcessorContainer", "members/com.dorromex.tappointauth.sync.SyncKeyContainer", "members/com.dorromex.tappointauth.sync.SyncBroadcastReceiver", };
  /**
   * The module declares no static injections and includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public TpAuthModule$$ModuleAdapter() {
    // Arguments: injectable types, static injections, not an overriding module, includes,
    // complete, and a library module.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * module is the TpAuthModule instance this adapter was given; each key is the provided type's
   * fully qualified name.
   */
  @Override public void getBindings(Map<String, Binding<?>> map) {
    map.put("android.content.Context", new ProvidesContextProvidesAdapter(module));
    map.put("com.dorromex.config.ConfigManager", new ProvidesConfigManagerProvidesAdapter(module));
    map.put("com.dorromex.tappointauth.connect.IConnectionFactory", new ProvidesConnectionFactoryProvidesAdapter(module));
    map.put("com.dorromex.tappointauth.connect.IHttpRequester", new ProvidesRequesterProvidesAdapter(module));
    // The TpEventWrapper key is served by providesAnalyticsWrapper, so the key and method names
    // differ.
    map.put("com.dorromex.tappointauth.TpEventWrapper", new ProvidesAnalyticsWrapperProvidesAdapter(module));
    map.put("com.dorromex.tappointauth.sync.SyncKeyContainer", new ProvidesSyncKeyContainerProvidesAdapter(module));
  }

  public static final class ProvidesContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
    private final TpAuthModule module;

    public ProvidesContextProvidesAdapter(TpAuthModule module) {
      // Arguments: the provide key, no members key since this binding only supplies an object,
      // true for singleton, and the provider method named for error messages; setLibrary(true)
      // keeps graph validation from reporting the binding as unused.
      super("android.content.Context", null, true, "com.dorromex.tappointauth.dagger.TpAuthModule.providesContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      // Returns the context passed to the module's constructor, so every request gets that same
      // object.
      return module.providesContext();
    }
  }

  public static final class ProvidesConfigManagerProvidesAdapter extends Binding<ConfigManager> implements Provider<ConfigManager> {
    private final TpAuthModule module;

    public ProvidesConfigManagerProvidesAdapter(TpAuthModule module) {
      super("com.dorromex.config.ConfigManager", null, true, "com.dorromex.tappointauth.dagger.TpAuthModule.providesConfigManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override public ConfigManager get() {
      return module.providesConfigManager();
    }
  }

  public static final class ProvidesConnectionFactoryProvidesAdapter extends Binding<IConnectionFactory> implements Provider<IConnectionFactory> {
    private final TpAuthModule module;

    public ProvidesConnectionFactoryProvidesAdapter(TpAuthModule module) {
      super("com.dorromex.tappointauth.connect.IConnectionFactory", null, true, "com.dorromex.tappointauth.dagger.TpAuthModule.providesConnectionFactory()");
      this.module = module;
      setLibrary(true);
    }

    @Override public IConnectionFactory get() {
      // The module method builds a new UrlConnectionFactory on each call; one instance per graph
      // comes from the singleton flag.
      return module.providesConnectionFactory();
    }
  }

  public static final class ProvidesRequesterProvidesAdapter extends Binding<IHttpRequester> implements Provider<IHttpRequester> {
    private final TpAuthModule module;

    public ProvidesRequesterProvidesAdapter(TpAuthModule module) {
      super("com.dorromex.tappointauth.connect.IHttpRequester", null, true, "com.dorromex.tappointauth.dagger.TpAuthModule.providesRequester()");
      this.module = module;
      setLibrary(true);
    }

    @Override public IHttpRequester get() {
      // Returns the requester the module was built with, either the one TpAuthComponent builds or
      // one passed in to it.
      return module.providesRequester();
    }
  }

  public static final class ProvidesAnalyticsWrapperProvidesAdapter extends Binding<TpEventWrapper> implements Provider<TpEventWrapper> {
    private final TpAuthModule module;

    public ProvidesAnalyticsWrapperProvidesAdapter(TpAuthModule module) {
      super("com.dorromex.tappointauth.TpEventWrapper", null, true, "com.dorromex.tappointauth.dagger.TpAuthModule.providesAnalyticsWrapper()");
      this.module = module;
      setLibrary(true);
    }

    @Override public TpEventWrapper get() {
      return module.providesAnalyticsWrapper();
    }
  }

  public static final class ProvidesSyncKeyContainerProvidesAdapter extends Binding<SyncKeyContainer> implements Provider<SyncKeyContainer> {
    private final TpAuthModule module;

    public ProvidesSyncKeyContainerProvidesAdapter(TpAuthModule module) {
      super("com.dorromex.tappointauth.sync.SyncKeyContainer", null, true, "com.dorromex.tappointauth.dagger.TpAuthModule.providesSyncKeyContainer()");
      this.module = module;
      setLibrary(true);
    }

    @Override public SyncKeyContainer get() {
      // SyncKeyContainer is also in INJECTS, so the graph can both supply instances and inject
      // their members.
      return module.providesSyncKeyContainer();
    }
  }
}
