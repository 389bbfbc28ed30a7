package com.dorromex.tappointauth.sync;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link SyncProcessorContainer}
 */
public final class SyncProcessorContainer$$InjectAdapter extends Binding<SyncProcessorContainer> implements Provider<SyncProcessorContainer> {

    /**
     * Construct a binding.
     */
    public SyncProcessorContainer$$InjectAdapter() {
        // The true flag matches @Singleton, so the graph hands out one shared container.
        super("com.dorromex.tappointauth.sync.SyncProcessorContainer", "members/com.dorromex.tappointauth.sync.SyncProcessorContainer", true, SyncProcessorContainer.class);
    }

    /**
     * Returns the binding for the provided key.
     *
     * @throws IllegalArgumentException when this binding doesn't understand the key
     */
    @Override
    public SyncProcessorContainer get() {
        SyncProcessorContainer result = new SyncProcessorContainer();

        return result;
    }

}
