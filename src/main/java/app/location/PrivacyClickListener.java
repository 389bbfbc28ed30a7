/*
 * Routes clicks on the onboarding privacy screen to one of two static fragment handlers, chosen by
 * the action given to the constructor: 0 calls the free-button handler, and any other value opens
 * the app.
 */
package app.location;

import android.view.View;

import com.teldera.buslondon.library.onboarding.OnboardingPrivacyFragment;

public final class PrivacyClickListener implements View.OnClickListener {
    public final int action;
    public final OnboardingPrivacyFragment fragment;

    public PrivacyClickListener(OnboardingPrivacyFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                OnboardingPrivacyFragment.onFreeButtonClick(fragment, view);
                return;
            default:
                OnboardingPrivacyFragment.openAppOnClick(fragment, view);
                return;
        }
    }
}
