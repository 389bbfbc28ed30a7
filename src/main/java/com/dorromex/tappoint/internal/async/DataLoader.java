package com.dorromex.tappoint.internal.async;

/**
* Interface for a class that loads some data.
*
* @param <T> data type
 *
 */
public interface DataLoader<T> {
    /**
     * Load data.
     *
     * @return loaded data
     */
    T executeLoader();
}
