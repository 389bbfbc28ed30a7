package com.teldera.buslondon.library.onboarding.updates;

import androidx.fragment.app.Fragment;

/**
 * Base Class fragment for displaying any information on the onboarding screen, this allows for either displaying images or text to inform the user
 */
public abstract class OnboardingUpdatesFragment extends Fragment {

    /**
     * Called on selection while the pager may still be moving; pageShown follows once scrolling is
     * idle.
     */
    abstract public void pageBecomingShown();
    abstract public void pageShown();
}
