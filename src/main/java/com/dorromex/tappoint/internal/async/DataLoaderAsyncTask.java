package com.dorromex.tappoint.internal.async;

import android.os.AsyncTask;

import com.dorromex.utility.Parameter;

import java.lang.ref.WeakReference;

/**
 * Encapsulates an {@link AsyncTask} that loads data.
 *
 * @param  <T> type of data being loaded
 *
 */
public class DataLoaderAsyncTask<T> extends AsyncTask<Void, Void, T> {
    private DataLoader<T> mLoader;
    /**
     * Held weakly, so a pending task does not keep the listener reachable; once it has been
     * collected the result is quietly dropped.
     */
    private WeakReference<DataLoaderListener<T>> mListener;

    /**
     * Create a data load async task.
     *
     * @param loader loader that loads the data
     * @param listener listener notified when loading has finished (held weakly)
     */
    public DataLoaderAsyncTask(DataLoader<T> loader, DataLoaderListener<T> listener) {
        // The listener is not checked; a null listener gives a reference whose get() returns null,
        // so delivery is skipped.
        Parameter.isNotNull(loader, "Parameter loader must not be null.");

        mLoader = loader;
        mListener = new WeakReference<DataLoaderListener<T>>(listener);
    }

    @Override
    protected T doInBackground(Void... params) {
        return mLoader.executeLoader();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        // Runs on the main thread after doInBackground returns.
        DataLoaderListener<T> listener = mListener.get();
        if (listener != null) {
            listener.onDataLoaded(result, mLoader);
        }
    }
}
