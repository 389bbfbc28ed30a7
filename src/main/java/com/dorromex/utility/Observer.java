package com.dorromex.utility;

/**
 * Every object that implements this observer will receive notifications about updates being
 * executed on {@link Observable}s.
 * 
 * @param <T> the observed object type.
 */
public interface Observer<T> {

    /**
     * Notifies the observer about updated data.
     * 
     * @param data to communicate.
     */
    void update(T data);
}
