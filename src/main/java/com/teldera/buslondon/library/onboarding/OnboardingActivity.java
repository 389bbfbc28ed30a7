/*
 * Hosts the onboarding flow, starting with the privacy fragment, and decides when it ends. Window
 * insets feed status and navigation bar heights into an activity-scoped SubscriptionViewModel,
 * whose navigation height is observed back to size a bottom spacer view. On a dialog dismissal, a
 * purchase or recorded consent marks onboarding complete, enables analytics and finishes;
 * otherwise the user stays here. OnboardingPrefs.onboardingActive is true only between onResume
 * and onPause.
 */
package com.teldera.buslondon.library.onboarding;

import app.utils.AppLog;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.SubscriptionViewModel;

import com.melvovio.analytics.AnalyticsManager;

import java.util.Objects;

import analytics.AnalyticsTracker;
import app.location.OnboardingPrefs;
import app.billing.BillingManager;

public class OnboardingActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    private static final String TAG = OnboardingActivity.class.getSimpleName();

    private static final String ANALYTICS_ACCEPT = "Welcome_Privacy_Accepted";
    private static final String ANALYTICS_BACK_PRESSED = "Onboarding_Back_Pressed";

    private SubscriptionViewModel viewModel;

    /**
     * Insets with both top and bottom at zero are ignored so earlier non-zero heights are kept;
     * otherwise the bottom value flows through the observer in onCreate to setNavHeight.
     */
    private WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        AppLog.debug(TAG, "setOnApplyWindowInsetsListener [" + insets.getSystemWindowInsetTop() + "] [" + insets.getSystemWindowInsetBottom() + "]");
        if ((insets.getSystemWindowInsetTop() != 0) || (insets.getSystemWindowInsetBottom() != 0)) {
            AppLog.debug(TAG, "setOnApplyWindowInsetsListener set");
            viewModel.getStatusBarHeight().setValue(insets.getSystemWindowInsetTop());
            viewModel.getNavigationBarBaseHeight().setValue(insets.getSystemWindowInsetBottom());
        }
        return insets;
    }

    /** The navigation bar height, as the shared observer (app.location.OnboardingObserver) passes it. */
    public static void onNavigationBarHeight(OnboardingActivity activity, Integer height) {
        // The Integer is unboxed here, so a null height throws NullPointerException before
        // setNavHeight's own try block.
        activity.setNavHeight(height);
    }

    private void setNavHeight(int value) {
        try {
            // Only when the manufacturer is reported as Xiaomi is the spacer shown and sized to
            // the inset height; elsewhere it is hidden. Layout params of another type throw
            // ClassCastException, which is caught and logged.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                findViewById(R.id.navigation_background).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.navigation_background).getLayoutParams();
                params.height = value;
                findViewById(R.id.navigation_background).setLayoutParams(params);
            } else {
                findViewById(R.id.navigation_background).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupImmersiveMode() {
        // Any system UI visibility change re-applies the flags set in hideBars.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> hideBars());
    }

    public void hideBars() {
        // Set the sticky IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // OR keeps the flags already set and only adds these four.
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onBackPressed() {

        AnalyticsTracker.logEvent(ANALYTICS_BACK_PRESSED);

        // super is not called, so Back never closes this activity; with an empty back stack it
        // only logs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        OnboardingPrefs onboardingPrefs = OnboardingPrefs.getInstance();
        getSupportFragmentManager();
        Objects.requireNonNull(onboardingPrefs);

        // Create viewmodel access.
        viewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);

        setupImmersiveMode();

        // set the height of the navigation bar spacing if needed.
        viewModel.getNavigationBarBaseHeight().observe(this, this::setNavHeight);
        findViewById(R.id.container).setOnApplyWindowInsetsListener(this::onApplyWindowInsets);

        // open initial frag
        OnboardingPrivacyFragment frag = OnboardingPrivacyFragment.newInstance();
        // replace, not add, so after recreation any restored fragment in the container is swapped
        // for a fresh privacy fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, frag, OnboardingPrivacyFragment.TAG)
                .commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        AppLog.debug(TAG, "onDismiss, check purchase state and close if needed");

        // A purchase takes precedence over consent; the two completing branches differ only in the
        // flag passed to markOnboardingCompleted and the order of the first two steps.
        if (BillingManager.getInstance().hasPurchases()) {
            AppLog.debug(TAG, "dismissal, user purchased subscription");
            AnalyticsTracker.enableCollection(this);
            OnboardingPrefs.onboardingActive = false;

            OnboardingPrefs.markOnboardingCompleted(this, true);
            // The plan code reported by checkPurchases is stored as the Paid_State analytics user
            // property.
            BillingManager.getInstance().checkPurchases(planCode -> AnalyticsManager.getInstance().updateFirebaseUserProperty("Paid_State", planCode));
            AnalyticsTracker.logKeyEvent(ANALYTICS_ACCEPT);
            finish();
        } else {
            AppLog.debug(TAG, "dismissal, but not purchased");
            // Without a purchase or consentGiven the activity stays open and nothing is recorded.
            if (OnboardingPrefs.consentGiven) {
                AppLog.debug(TAG, "dismissal, and user has decided to skip free trial");

                OnboardingPrefs.onboardingActive = false;
                AnalyticsTracker.enableCollection(this);

                OnboardingPrefs.markOnboardingCompleted(this, false);
                BillingManager.getInstance().checkPurchases(planCode -> AnalyticsManager.getInstance().updateFirebaseUserProperty("Paid_State", planCode));
                AnalyticsTracker.logKeyEvent(ANALYTICS_ACCEPT);
                finish();
            } else {
                {
                    AppLog.debug(TAG, "dismissal, but not purchased and not selected free with ads");
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume below; onDismiss also clears it before finishing.
        OnboardingPrefs.onboardingActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        OnboardingPrefs.onboardingActive = true;
        // The flags are re-applied on each resume, not only on visibility changes.
        hideBars();
    }

    /**
     * Only the superclass state, including fragment state, is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
