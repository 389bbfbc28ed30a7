package com.dorromex.utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A subject observes other objects, and notifies them
 * of updates to data they are interested in.
 * 
 * @param <T> the observed object type.
 */
public class Subject<T> implements Observable<T>, Observer<T> {
   
    // Using WeakReferences to make sure that holding back on observers doesn't lead to memory leaks
    private List<WeakReference<Observer<T>>> observers =
            Collections.synchronizedList(new ArrayList<WeakReference<Observer<T>>>());
    
    @Override
    public void update(T data) {
        synchronized(observers) {
            // Iterates over a copy so an observer can add or delete observers from inside update
            // without breaking the loop.
            List<WeakReference<Observer<T>>> notified = new ArrayList<WeakReference<Observer<T>>>(observers);
            for (WeakReference<Observer<T>> emitObserver : notified) {
                Observer<T> observer = emitObserver.get();
                if (observer != null) { // extra safety
                    observer.update(data);
                }
            }
            
            // Observers that have been garbage collected are only pruned here, after a
            // notification, or through deleteObserver.
            removeLostReferences();
        }
    }

    @Override
    public void addObserver(Observer<T> observer) {
        // Only a weak reference is kept, so an observer with no other strong reference can be
        // collected and stop receiving updates. Adding the same observer twice makes it receive
        // each update twice.
        WeakReference<Observer<T>> ref = new WeakReference<Observer<T>>(observer);
        synchronized (observers) {
            observers.add(ref);
        }
    }
    
    @Override
    public void deleteObserver(Observer<T> observer) {
        synchronized (observers) {
            Iterator<WeakReference<Observer<T>>> it = observers.iterator();
            while (it.hasNext()) {
                // Compares by identity and removes every entry for that observer.
                if (it.next().get() == observer) {
                    it.remove();
                }
            }
        }
    }
    
    /**
     * Removes the references whose observers have already been garbage collected.
     */
    private void removeLostReferences() {
        // The caller must hold the observers lock, because iterating a synchronized list is not
        // atomic.
        Iterator<WeakReference<Observer<T>>> it = observers.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

}
