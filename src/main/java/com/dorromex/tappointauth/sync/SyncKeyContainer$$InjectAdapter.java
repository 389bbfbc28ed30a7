package com.dorromex.tappointauth.sync;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.dorromex.tappointauth.sync.SyncKeyContainer}
 */
public final class SyncKeyContainer$$InjectAdapter extends Binding<SyncKeyContainer> implements Provider<SyncKeyContainer> {

    /**
     * Construct a binding.
     */
    public SyncKeyContainer$$InjectAdapter() {
        // Not a singleton: each injection point gets its own empty container, so keys added
        // through one are not seen through another.
        super("com.dorromex.tappointauth.sync.SyncKeyContainer", "members/com.dorromex.tappointauth.sync.SyncKeyContainer", false, SyncKeyContainer.class);
    }

    /**
     * Returns the binding for the provided key.
     *
     * @throws IllegalArgumentException when this binding doesn't understand the key
     */
    @Override
    public SyncKeyContainer get() {
        SyncKeyContainer result = new SyncKeyContainer();

        return result;
    }

}
