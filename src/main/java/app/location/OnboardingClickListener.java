/*
 * Routes a view click to one of five onboarding and subscription handlers from one listener class.
 * Each constructor takes one target type and fixes an action code. onClick switches on that code,
 * casts the stored target back to the matching type and calls that type's static handler. The
 * free-trial case runs inline instead: it checks and starts the presenter's interaction block,
 * logs an analytics event and, when a hosting activity exists, vibrates and starts the purchase
 * flow.
 */
package app.location;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.teldera.buslondon.library.onboarding.OnboardingTermsFragment;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;
import com.teldera.buslondon.library.subscription.SubscriptionTermsActivity;
import com.teldera.buslondon.library.subscription.SubscriptionUpsellFragment;

import analytics.AnalyticsTracker;
import app.subscription.FreeTrialPresenter;
import app.utils.AppUtils;

public final class OnboardingClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors, from 0 to 4; it is the only thing that tells onClick which
     * cast of target is valid.
     */
    public final int action;
    /**
     * Held as Object so that one class can serve every target type; the matching action code makes
     * each cast in onClick succeed.
     */
    public final Object target;

    public OnboardingClickListener(OnboardingTermsFragment target) {
        this.action = 0;
        this.target = target;
    }

    public OnboardingClickListener(SubscriptionBaseFragment target) {
        this.action = 1;
        this.target = target;
    }

    public OnboardingClickListener(SubscriptionTermsActivity target) {
        this.action = 3;
        this.target = target;
    }

    public OnboardingClickListener(SubscriptionUpsellFragment target) {
        this.action = 4;
        this.target = target;
    }

    public OnboardingClickListener(FreeTrialPresenter target) {
        this.action = 2;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Each case casts to exactly the type its constructor accepted, so the codes and the
        // constructors must be changed together.
        switch (this.action) {
            case 0:
                OnboardingTermsFragment.onNavigationClick((OnboardingTermsFragment) this.target, view);
                return;
            case 1:
                SubscriptionBaseFragment.openTerms((SubscriptionBaseFragment) this.target, view);
                return;
            case 2:
                FreeTrialPresenter freeTrialPresenter = (FreeTrialPresenter) this.target;
                // The interaction block starts before the purchase, so repeat clicks within it do nothing.
                if (freeTrialPresenter.trialState.isIdle()) {
                    freeTrialPresenter.trialState.startInteractionBlock();
                    // Logged once for each click that passes the idle check, even when the
                    // purchase below is skipped for lack of an activity.
                    AnalyticsTracker.logEvent("Welcome_Privacy_Free_Trial");
                    Fragment fragment = freeTrialPresenter.fragment;
                    // With no fragment or no attached activity, no purchase is started.
                    if (fragment != null && fragment.getActivity() != null) {
                        // The vibration happens only on the path that actually starts the
                        // purchase, using the clicked view's context.
                        AppUtils.vibrate(view.getContext());
                        freeTrialPresenter.tier.showAndPurchase(freeTrialPresenter.fragment.getActivity(), freeTrialPresenter.sku, false);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                SubscriptionTermsActivity.onCloseClick((SubscriptionTermsActivity) this.target, view);
                return;
            case 4:
                SubscriptionUpsellFragment.onCloseClick((SubscriptionUpsellFragment) this.target, view);
                return;
            // Code 5 belonged to a target of the Ogury ad SDK, which the app doesn't have.
            default:
                return;
        }
    }
}
