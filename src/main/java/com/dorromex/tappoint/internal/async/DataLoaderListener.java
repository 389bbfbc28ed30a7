package com.dorromex.tappoint.internal.async;

/**
 * Listener that receives callbacks when a {@link DataLoader} has finished loading data.
 *
 * @param <T> type of data that is loaded
 *
 */
public interface DataLoaderListener<T> {
    /**
     * Called when data has been loaded.
     *
     * @param data loaded data
     * @param loader loader that loaded the data
     */
    void onDataLoaded(T data, DataLoader<T> loader);
}
