package com.dorromex.tappoint.internal.async;

/**
 * Factory for creating instances of {@link DataLoaderAsyncTask}.
 *
 */
public class DataLoaderAsyncTaskFactory {
    /**
     * Create an instance of a {@link DataLoaderAsyncTask}.
     *
     * @param  <T> type of data being loaded
     * @param loader loader
     * @param listener listener
     * @return task
     */
    public <T> DataLoaderAsyncTask<T> createDataLoaderTask(DataLoader<T> loader, DataLoaderListener<T> listener) {
        // Returns a new task on each call, because an AsyncTask can be executed only once.
        return new DataLoaderAsyncTask<T>(loader, listener);
    }
}
