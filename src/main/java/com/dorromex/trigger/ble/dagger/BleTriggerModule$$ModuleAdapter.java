package com.dorromex.trigger.ble.dagger;

import com.dorromex.trigger.ble.BleTriggerController;
import com.dorromex.trigger.ble.model.IBleTriggerParser;
import com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * A manager of modules and provides a facade for build-time tools to retrieve the object/injections
 * graph.
 */
public final class BleTriggerModule$$ModuleAdapter extends ModuleAdapter<BleTriggerModule> {
    /**
     * Each entry is "members/" plus the fully qualified name of a class in the module's injects
     * list; renaming or moving one of those classes means changing its string here.
     */
    private static final String[] INJECTS = { "members/com.dorromex.trigger.ble.model.dao.BleTriggerProvider", "members/com.dorromex.trigger.ble.processor.BleTriggerSyncProcessor", "members/com.dorromex.trigger.ble.BleAnalyticsWrapper", "members/com.dorromex.trigger.ble.sync.BeaconNetworkSyncProcessorImpl", };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public BleTriggerModule$$ModuleAdapter() {
        // Flags: does not override other bindings, is complete, and is not a library module.
        super(INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> bindings) {
        // Keys are fully qualified type names and must match the types being injected exactly, or
        // the lookup finds no binding.
        bindings.put("com.dorromex.trigger.ble.BleTriggerController", new ProvideTriggerControllerProvidesAdapter(module));
        bindings.put("com.dorromex.trigger.ble.model.IBleTriggerParser", new ProvideBleTriggerParserProvidesAdapter(module));
        bindings.put("com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor", new ProvidesBeaconNetworkSyncResultProcessorProvidesAdapter(module));
    }

    /**
     * A {@link Binding} of a {@link com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor} to it's {@link BleTriggerModule} method.
     * This class also acts as a {@link Provider} for the {@link com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor} instance.
     */
    public static final class ProvidesBeaconNetworkSyncResultProcessorProvidesAdapter extends Binding<BeaconNetworkSyncResultProcessor> implements Provider<BeaconNetworkSyncResultProcessor> {
        private final BleTriggerModule module;

        public ProvidesBeaconNetworkSyncResultProcessorProvidesAdapter(BleTriggerModule module) {
            // Arguments: provide key, no members key, singleton set to match @Singleton, and the
            // provider method named as the requirer.
            super("com.dorromex.trigger.ble.sync.BeaconNetworkSyncResultProcessor", null, true, "com.dorromex.trigger.ble.dagger.BleTriggerModule.providesBeaconNetworkSyncResultProcessor()");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public BeaconNetworkSyncResultProcessor get() {
            // Each call goes to the module method, which builds a new processor every time it
            // runs.
            return module.providesBeaconNetworkSyncResultProcessor();
        }
    }

    /**
     * A {@link Binding} of a {@link com.dorromex.trigger.ble.model.IBleTriggerParser} to it's {@link BleTriggerModule} method.
     * This class also acts as a {@link Provider} for the {@link com.dorromex.trigger.ble.model.IBleTriggerParser} instance.
     */
    public static final class ProvideBleTriggerParserProvidesAdapter extends Binding<IBleTriggerParser> implements Provider<IBleTriggerParser> {
        private final BleTriggerModule module;

        public ProvideBleTriggerParserProvidesAdapter(BleTriggerModule module) {
            super("com.dorromex.trigger.ble.model.IBleTriggerParser", null, true, "com.dorromex.trigger.ble.dagger.BleTriggerModule.provideBleTriggerParser()");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public IBleTriggerParser get() {
            return module.provideBleTriggerParser();
        }
    }

    /**
     * A {@link Binding} of a {@link com.dorromex.trigger.ble.BleTriggerController} to it's {@link BleTriggerModule} method.
     * This class also acts as a {@link Provider} for the {@link com.dorromex.trigger.ble.BleTriggerController} instance.
     */
    public static final class ProvideTriggerControllerProvidesAdapter extends Binding<BleTriggerController> implements Provider<BleTriggerController> {
        private final BleTriggerModule module;

        public ProvideTriggerControllerProvidesAdapter(BleTriggerModule module) {
            super("com.dorromex.trigger.ble.BleTriggerController", null, true, "com.dorromex.trigger.ble.dagger.BleTriggerModule.provideTriggerController()");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public BleTriggerController get() {
            return module.provideTriggerController();
        }
    }
}
