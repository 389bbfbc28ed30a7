package com.dorromex.tappointauth.sync;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.dorromex.tappointauth.sync.SyncProgressProcessor}
 */
public final class SyncProgressProcessor$$InjectAdapter extends Binding<SyncProgressProcessor> implements Provider<SyncProgressProcessor> {

    /**
     * Construct a binding.
     */
    public SyncProgressProcessor$$InjectAdapter() {
        // Unscoped: each get() builds a new processor. The key strings must match the class's full
        // name.
        super("com.dorromex.tappointauth.sync.SyncProgressProcessor", "members/com.dorromex.tappointauth.sync.SyncProgressProcessor", false, SyncProgressProcessor.class);
    }

    /**
     * Returns the binding for the provided key.
     *
     * @throws IllegalArgumentException when this binding doesn't understand the key
     */
    @Override
    public SyncProgressProcessor get() {
        SyncProgressProcessor result = new SyncProgressProcessor();

        return result;
    }

}
