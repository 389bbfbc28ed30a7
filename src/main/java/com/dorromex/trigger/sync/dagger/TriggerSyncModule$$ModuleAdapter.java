/*
 * Binds TriggerSyncModule to the Dagger runtime. The constructor declares which classes may be
 * injected, and getBindings registers one binding per provider method, keyed by fully qualified
 * type name. Each nested binding forwards get() to the matching provider method on the adapter's
 * module instance. Singleton caching is left to the runtime through the flag each binding passes
 * to Binding.
 */
package com.dorromex.trigger.sync.dagger;

import com.dorromex.trigger.sync.TriggerProcessorContainer;
import com.dorromex.trigger.sync.TriggerSyncNotifier;
import com.dorromex.trigger.sync.model.ITriggerParser;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * Module adapter for {@link TriggerSyncModule}.
 */
public final class TriggerSyncModule$$ModuleAdapter extends ModuleAdapter<TriggerSyncModule> {
  /**
   * Entries carry the members/ prefix and name the same five classes as the injects attribute of
   * TriggerSyncModule, so the two lists must change together.
   */
  private static final String[] INJECTS = { "members/com.dorromex.trigger.sync.TriggerSyncRequester", "members/com.dorromex.trigger.sync.TriggerProcessorContainer", "members/com.dorromex.trigger.sync.TriggerSyncProcessor", "members/com.dorromex.trigger.sync.TriggerSyncResultProcessor", "members/com.dorromex.trigger.sync.TriggerSyncNotifier", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public TriggerSyncModule$$ModuleAdapter() {
    // The module overrides no bindings, is declared complete, is not a library, and includes no
    // other modules.
    super(INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override public TriggerSyncModule newModule() {
    return new TriggerSyncModule();
  }

  @Override public void getBindings(Map<String, Binding<?>> bindings) {
    // Map keys must match the fully qualified type names that injection sites ask for.
    bindings.put("com.dorromex.trigger.sync.TriggerProcessorContainer", new ProvidiesTriggerProcessorContainerProvidesAdapter(module));
    bindings.put("com.dorromex.trigger.sync.model.ITriggerParser", new ProvidesParserProvidesAdapter(module));
    bindings.put("com.dorromex.trigger.sync.TriggerSyncNotifier", new ProvidesNotifierProvidesAdapter(module));
  }

  /**
   * A {@link Binding} for provider {@link TriggerSyncModule#providesNotifier()}.
   */
  public static final class ProvidesNotifierProvidesAdapter extends Binding<TriggerSyncNotifier>
      implements Provider<TriggerSyncNotifier> {
    private final TriggerSyncModule module;

    public ProvidesNotifierProvidesAdapter(TriggerSyncModule module) {
      // Arguments are the provide key, no members key, a singleton flag matching @Singleton on the
      // provider, and a description naming the provider method.
      super("com.dorromex.trigger.sync.TriggerSyncNotifier", null, true, "com.dorromex.trigger.sync.dagger.TriggerSyncModule.providesNotifier()");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Calls the module on every invocation; the singleton flag set in the constructor is what
     * keeps one instance per graph.
     */
    @Override public TriggerSyncNotifier get() {
      return module.providesNotifier();
    }
  }

  /**
   * A {@link Binding} for provider {@link TriggerSyncModule#providesParser()}.
   */
  public static final class ProvidesParserProvidesAdapter extends Binding<ITriggerParser>
      implements Provider<ITriggerParser> {
    private final TriggerSyncModule module;

    public ProvidesParserProvidesAdapter(TriggerSyncModule module) {
      // Same argument pattern as the notifier binding, for the parser interface type.
      super("com.dorromex.trigger.sync.model.ITriggerParser", null, true, "com.dorromex.trigger.sync.dagger.TriggerSyncModule.providesParser()");
      this.module = module;
      setLibrary(false);
    }

    @Override public ITriggerParser get() {
      return module.providesParser();
    }
  }

  /**
   * A {@link Binding} for provider {@link TriggerSyncModule#providiesTriggerProcessorContainer()}.
   */
  public static final class ProvidiesTriggerProcessorContainerProvidesAdapter extends Binding<TriggerProcessorContainer>
      implements Provider<TriggerProcessorContainer> {
    private final TriggerSyncModule module;

    public ProvidiesTriggerProcessorContainerProvidesAdapter(TriggerSyncModule module) {
      // Same argument pattern again; the description keeps the provider method's name as spelled
      // in the module.
      super("com.dorromex.trigger.sync.TriggerProcessorContainer", null, true, "com.dorromex.trigger.sync.dagger.TriggerSyncModule.providiesTriggerProcessorContainer()");
      this.module = module;
      setLibrary(false);
    }

    @Override public TriggerProcessorContainer get() {
      return module.providiesTriggerProcessorContainer();
    }
  }
}
