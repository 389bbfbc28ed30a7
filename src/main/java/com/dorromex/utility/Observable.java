package com.dorromex.utility;

/**
 * Implement this interface to make a {@link Subject} observable.
 * 
 * @param <T> the observed object type.
 */
public interface Observable<T> {

    /**
     * Adds new observer to listen for updated data.
     * 
     * @param observer to add.
     */
    void addObserver(Observer<T> observer);
    
    /**
     * Removes an existing observer.
     * 
     * @param observer to remove.
     */
    void deleteObserver(Observer<T> observer);
}
