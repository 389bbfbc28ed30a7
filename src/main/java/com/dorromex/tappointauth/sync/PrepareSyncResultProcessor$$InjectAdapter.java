package com.dorromex.tappointauth.sync;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.dorromex.tappointauth.sync.PrepareSyncResultProcessor}
 */
public final class PrepareSyncResultProcessor$$InjectAdapter extends Binding<PrepareSyncResultProcessor> implements Provider<PrepareSyncResultProcessor> {

    /**
     * Construct a binding.
     */
    public PrepareSyncResultProcessor$$InjectAdapter() {
        // The false flag means each get() builds a new instance. The key strings must follow the
        // class's full name if the class is renamed.
        super("com.dorromex.tappointauth.sync.PrepareSyncResultProcessor", "members/com.dorromex.tappointauth.sync.PrepareSyncResultProcessor", false, PrepareSyncResultProcessor.class);
    }

    /**
     * Returns the binding for the provided key.
     *
     * @throws IllegalArgumentException when this binding doesn't understand the key
     */
    @Override
    public PrepareSyncResultProcessor get() {
        PrepareSyncResultProcessor result = new PrepareSyncResultProcessor();

        return result;
    }

}
