/*
 * Holds the status bar height and the base navigation bar height as LiveData in a ViewModel, so
 * the values outlive the views that observe them. Each getter creates its LiveData on first use
 * with the value 0. Because that first call uses setValue, it must happen on the main thread.
 */
package com.teldera.buslondon.library.subscription;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SubscriptionViewModel extends ViewModel {
    private static final String TAG = SubscriptionViewModel.class.getSimpleName();

    private MutableLiveData<Integer> statusBarHeight;
    /**
     * Created lazily by its getter, so it is read through getNavigationBarBaseHeight rather than
     * directly.
     */
    private MutableLiveData<Integer> navigationBarBaseHeight;

    public MutableLiveData<Integer> getNavigationBarBaseHeight() {
        if (navigationBarBaseHeight == null) {
            navigationBarBaseHeight = new MutableLiveData<>();
            // Seeding with 0 means an observer gets a height straight away, before any real one is
            // posted.
            navigationBarBaseHeight.setValue(0);
        }

        return navigationBarBaseHeight;
    }

    public MutableLiveData<Integer> getStatusBarHeight() {
        if (statusBarHeight == null) {
            statusBarHeight = new MutableLiveData<>();
            // Starts at 0, just like the navigation bar height, until a measured value replaces
            // it.
            statusBarHeight.setValue(0);
        }

        return statusBarHeight;
    }
}
