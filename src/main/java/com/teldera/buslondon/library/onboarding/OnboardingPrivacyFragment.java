/*
 * Shows the onboarding privacy screen: a message with tappable terms and policy links, then either
 * a free/premium choice or a single consent button, depending on billing state. onCreateView binds
 * the views and, when BillingManager.state is not 3, shows a spinner until onPurchasesUpdated or a
 * 10-second timer, whichever comes first, calls setBillingState. On each resume, arrangeButtons
 * runs after a RemoteConfig fetch and may swap which card holds the free choice. Free either ends
 * onboarding through openApp or opens the subscription dialog with a trial, and premium opens it
 * without one. Margins follow the bar heights in the activity-scoped SubscriptionViewModel.
 */
package com.teldera.buslondon.library.onboarding;

import app.billing.BillingManager;
import app.location.OnboardingPrefs;
import app.utils.AppLog;

import config.RemoteConfig;

import analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.google.android.material.card.MaterialCardView;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;
import com.teldera.buslondon.library.subscription.SubscriptionViewModel;

import java.util.List;

public class OnboardingPrivacyFragment extends Fragment {
    public static final String TAG = OnboardingPrivacyFragment.class.getSimpleName();

    /**
     * Event names and a parameter key for AnalyticsTracker; ANALYTICS_SUB_FAIL_PARAM is a boolean
     * sent with the free-button event.
     */
    private static final String ANALYTICS_ACCEPT = "Welcome_Privacy_Accepted";
    private static final String ANALYTICS_FREE_BUTTON = "Welcome_Privacy_Free";
    private static final String ANALYTICS_SUBSCRIBE_BUTTON = "Welcome_Privacy_Subscribe";
    private static final String ANALYTICS_TERMS = "Welcome_Privacy_ReadTerms";
    private static final String ANALYTICS_POLICY = "Welcome_Privacy_ReadPolicy";
    private static final String ANALYTICS_PAGE = "Welcome_Privacy";
    private static final String ANALYTICS_SUB_FAIL_PARAM = "after_subscription_fail";
    private static final String ANALYTICS_SCREEN_NAME = "Onboarding Remove Adverts Decision Screen";

    private LinearLayout panel;
    private CardView card;
    /**
     * Bound in onCreateView; arrangeButtons may fill the free* views with premium content and the
     * vip* views with free content.
     */
    public TextView freeButtonText;
    public TextView vipButtonText;
    public ImageView freeButtonImage;
    public ImageView vipButtonImage;
    private TextView freeOrPremium;
    private TextView upgradeTextView;
    private CardView freeButton;
    private CardView vipButton;
    private MaterialCardView consentButton;
    private TextView adsTextView;
    private ProgressBar progress;
    /**
     * Created and started only by setLoadingState; the billing listener cancels it once purchases
     * arrive.
     */
    private CountDownTimer billingTimeoutCountdown;
    /**
     * Set by openSubscription and read by openApp, so the free-button event records whether the
     * subscription dialog was opened earlier in this screen.
     */
    private boolean didUserTapSubButton = false;
    /**
     * Activity-scoped, so it holds the same status and navigation bar heights that
     * openSubscription passes to the dialog.
     */
    private SubscriptionViewModel viewModel;

    /**
     * Registered only in setLoadingState; of its callbacks, only the purchases update changes this
     * screen.
     */
    private BillingManager.PurchaseListener billingListener = new BillingManager.PurchaseListener() {
        @Override
        public void onBillingSetup(boolean success) {}

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            Log.d(TAG, "onPurchasesUpdated in Privacy fragment, we're ready");
            // Whichever fires first, this update or the timer's onFinish, reveals the final
            // buttons; the other path is then stopped or unregistered.
            setBillingState();
            // Stops the timer so its onFinish does not run setBillingState and removeListener a
            // second time.
            billingTimeoutCountdown.cancel();
            // Unregistering here makes later purchase updates leave this screen alone.
            BillingManager.getInstance().removeListener(this);
        }

        @Override
        public void onPurchaseError(int error) {

        }

        @Override
        public void onConsumed(boolean success) {

        }

        @Override
        public void onUserCancelled() {

        }
    };

    /**
     * Reads the boolean "has_been_sub" from the onboarding prefs file; when it is true onboarding
     * ends at once, otherwise the trial offer opens only after RemoteConfig reports a fetch.
     */
    private void freeButtonAction() {
        OnboardingPrefs.getInstance();
        Context context = getActivity();
        if (context.getSharedPreferences(OnboardingPrefs.getOnboardingPrefsPath(), Context.MODE_PRIVATE).getBoolean("has_been_sub", false)) {
            openApp();
        } else {
            // The fetch callback can arrive after the fragment has left its activity, which is why
            // openSubscriptionWithTrial checks getContext first.
            RemoteConfig.getInstance().addOnFetchListener(this::openSubscriptionWithTrial);
        }
    }

    // opens the subscription screen offering the free trial
    private void openSubscriptionWithTrial() {

        if (getContext() == null) {
            return;
        }

        openSubscription(true);
    }

    // final step in onboarding flow: marks onboarding complete, analytics sent, activity finished
    private void openApp() {
        // prefs
        OnboardingPrefs.getInstance().markOnboardingCompleted(getActivity(), false);

        // analytics
        AnalyticsTracker.recordOnboardingComplete(getActivity());
        // The bundle lets the free-button event tell a direct free choice (false) from one made
        // after the subscription dialog was opened (true).
        Bundle bundle = new Bundle();
        bundle.putBoolean(ANALYTICS_SUB_FAIL_PARAM, didUserTapSubButton);
        AnalyticsTracker.logEvent(ANALYTICS_FREE_BUTTON, bundle);
        AnalyticsTracker.logEvent(ANALYTICS_ACCEPT);

        // clean up
        Activity activity = getActivity();
        // Finishing ends the onboarding activity; when detached there is nothing to finish.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Commits only while the activity is resumed, because a fragment transaction committed after
     * state is saved throws IllegalStateException. The terms page is added over R.id.container and
     * put on the back stack, so back or OnboardingTermsFragment.pop removes it with the slide-down
     * animation.
     */
    private void openLink(String url, String name) {
        if (getActivity() == null || !getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down)
                .add(R.id.container, OnboardingTermsFragment.newInstance(name, url))
                .addToBackStack("OnBoardingTermsFragment")
                .commit();
    }

    private void openTerms() {
        Log.d(TAG, "open Terms");
        AnalyticsTracker.logEvent(ANALYTICS_TERMS);
        // The link label also becomes the terms page's toolbar title, because
        // OnboardingTermsFragment.newInstance takes the title first and the URL second.
        openLink(getString(R.string.onboarding_terms_link), getString(R.string.onboarding_privacy_terms_placeholder));
    }

    private void openPrivacy() {
        Log.d(TAG, "open Privacy");
        AnalyticsTracker.logEvent(ANALYTICS_POLICY);
        openLink(getString(R.string.onboarding_privacy_link), getString(R.string.onboarding_privacy_policy_placeholder));
    }

    /**
     * Logs the subscribe event and sets didUserTapSubButton before the resumed check. If the
     * activity is not resumed, the dialog is built but never shown, while the event and the flag
     * still stand.
     */
    private void openSubscription(boolean shouldOfferFreeTrial) {
        AppLog.info(TAG, "open subscriptions");
        AnalyticsTracker.logEvent(ANALYTICS_SUBSCRIBE_BUTTON);
        didUserTapSubButton = true;
        SubscriptionViewModel evm = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOnboarding", true);
        bundle.putBoolean("offerFreeTrial", shouldOfferFreeTrial);
        // Passes the current bar heights so the dialog can inset itself the same way
        // updateBottomMargin insets this screen.
        bundle.putInt("statusBarHeight", evm.getStatusBarHeight().getValue());
        bundle.putInt("navigationBarHeight", evm.getNavigationBarBaseHeight().getValue());
        DialogFragment dialog = SubscriptionBaseFragment.newInstance(bundle);
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            dialog.show(getActivity().getSupportFragmentManager(), SubscriptionBaseFragment.TAG);
        }
    }

    private void premiumButtonAction() {
        openSubscription(false);
    }

    /**
     * Hides all three buttons behind the spinner, registers the billing listener, then starts a
     * 10-second fallback. The explanatory texts stay visible while loading.
     */
    private void setLoadingState() {
        freeButton.setVisibility(View.GONE);
        vipButton.setVisibility(View.GONE);
        consentButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        BillingManager.getInstance().addListener(billingListener);

        // 10000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters, and it
        // fires once after 10 s unless cancelled.
        billingTimeoutCountdown = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Any exception from the UI update or listener removal is printed instead of
                // thrown from the timer callback.
                try {
                    Log.d(TAG, "CountDownTimer finish");
                    setBillingState();
                    BillingManager.getInstance().removeListener(billingListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        billingTimeoutCountdown.start();

        freeOrPremium.setVisibility(View.VISIBLE);
        upgradeTextView.setVisibility(View.VISIBLE);
        adsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between two layouts. The choice layout appears only when there are no purchases and
     * state is 3. Otherwise the consent button appears alone: for example, after the 10 s timeout
     * with setup still unfinished, or when purchases already exist.
     */
    private void setBillingState() {
        // Both callers, the timer and the billing listener, can fire after the fragment has
        // detached.
        if (getContext() == null) {
            return;
        }

        progress.setVisibility(View.GONE);

        // state 3: billing setup has finished
        if (!BillingManager.getInstance().hasPurchases() && BillingManager.getInstance().state == 3) {
            consentButton.setVisibility(View.GONE);
            freeOrPremium.setVisibility(View.VISIBLE);
            upgradeTextView.setVisibility(View.VISIBLE);
            adsTextView.setVisibility(View.VISIBLE);
            freeButton.setVisibility(View.VISIBLE);
            vipButton.setVisibility(View.VISIBLE);
        } else {
            consentButton.setVisibility(View.VISIBLE);
            freeOrPremium.setVisibility(View.GONE);
            upgradeTextView.setVisibility(View.GONE);
            adsTextView.setVisibility(View.GONE);
            freeButton.setVisibility(View.GONE);
            vipButton.setVisibility(View.GONE);
        }
    }

    /** The free button's click, as the shared click listener (app.location.PrivacyClickListener) calls it. */
    public static void onFreeButtonClick(OnboardingPrivacyFragment fragment, View v) {
        fragment.onFreeButtonClick(v);
    }

    /** The consent click, as the shared click listener (app.location.PrivacyClickListener) calls it. */
    public static void openAppOnClick(OnboardingPrivacyFragment fragment, View v) {
        fragment.onConsentClick(v);
    }

    private void onFreeButtonClick(View v) {
        freeButtonAction();
    }

    private void onPremiumButtonClick(View v) {
        premiumButtonAction();
    }

    private void onConsentClick(View v) {
        openApp();
    }

    /**
     * Joins two strings with a newline. Text before the first newline is bold and 1.2x size; text
     * from the newline to the end is faded and 0.7x. For example, a 4-character first part puts
     * the newline at 4, so the bold span is 0..4 and the faded span is 4..end.
     */
    private void setUpFreeButton(CardView button, TextView text, ImageView img) {
        String version = getString(R.string.onboarding_free_version_1) + "\n" + getString(R.string.onboarding_free_version_2);
        SpannableString formatted = new SpannableString(version);
        formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, version.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatted.setSpan(new RelativeSizeSpan(1.2f), 0, version.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatted.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_on_background_faded, null)), version.indexOf("\n"), version.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatted.setSpan(new RelativeSizeSpan(0.7f), version.indexOf("\n"), version.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(formatted);
        // The content description gets the plain, unstyled text.
        text.setContentDescription(getString(R.string.accessibility_button, version));
        img.setImageResource(R.drawable.icon_free);
        // The handler follows the card passed in, so a swapped layout also swaps which card acts
        // as free.
        button.setOnClickListener(this::onFreeButtonClick);
    }

    private void setUpPremiumButton(CardView button, TextView text, ImageView img) {
        // Puts the premium name into the first line's template. Only that name is bold, while the
        // whole first line is enlarged and the second line is faded and smaller.
        String premiumVersion = getString(R.string.onboarding_vip_upgrade_1, getString(R.string.premium)) + "\n" + getString(R.string.onboarding_vip_upgrade_2);
        // The premium name must appear in the formatted text; its first occurrence sets where the
        // bold span starts.
        int indexstart = premiumVersion.indexOf(getString(R.string.premium));
        SpannableString boldPremium = new SpannableString(premiumVersion);
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD); // Bold
        boldPremium.setSpan(boldStyleSpan, indexstart, indexstart + getString(R.string.premium).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldPremium.setSpan(new RelativeSizeSpan(1.2f), 0, premiumVersion.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldPremium.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_on_background_faded, null)), premiumVersion.indexOf("\n"), premiumVersion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldPremium.setSpan(new RelativeSizeSpan(0.7f), premiumVersion.indexOf("\n"), premiumVersion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(boldPremium);
        text.setContentDescription(getString(R.string.accessibility_button, premiumVersion));
        img.setImageResource(R.drawable.icon_subscription);
        button.setOnClickListener(this::onPremiumButtonClick);
    }

    /**
     * The bottom margin is the vertical_margin dimension plus the navigation bar height; for
     * example, 16 px plus 48 px gives 64 px. The card's top margin equals the status bar height.
     */
    private void updateBottomMargin() {
        // put the buttons above the bottom edge of the screen
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        int navHeight = viewModel.getNavigationBarBaseHeight().getValue();
        param.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin) + navHeight;
        panel.setLayoutParams(param);

        // make the card start below the status bar
        param = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        param.topMargin = viewModel.getStatusBarHeight().getValue();
        card.setLayoutParams(param);
    }

    /**
     * Runs as a RemoteConfig fetch callback, so it may arrive after detachment; without a context,
     * getString would fail.
     */
    private void arrangeButtons() {

        if (getContext() == null) {
            return;
        }

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // true = free button on right
        if (remoteConfig.isEnabled("welcome_privacy_free_on_right")) {
            setUpFreeButton(vipButton, vipButtonText, vipButtonImage);
            setUpPremiumButton(freeButton, freeButtonText, freeButtonImage);
        } else {
            setUpFreeButton(freeButton, freeButtonText, freeButtonImage);
            setUpPremiumButton(vipButton, vipButtonText, vipButtonImage);
        }
    }

    // ---
    // LIFECYCLE METHODS

    public static OnboardingPrivacyFragment newInstance() {
        return new OnboardingPrivacyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_onboarding_privacy, container, false);

        // handle the bottom margin
        panel = v.findViewById(R.id.onboarding_panel);
        card = v.findViewById(R.id.card);
        // Uses the activity as owner, so this screen and the subscription dialog share one
        // instance.
        viewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);
        // panel and card are found above, before the observer is registered, because
        // updateBottomMargin reads both.
        viewModel.getNavigationBarBaseHeight().observe(this, navigationBarHeight -> {
            updateBottomMargin();
        });

        progress = v.findViewById(R.id.privacy_progress);
        consentButton = v.findViewById(R.id.existing_subscriber_consent_button);
        // The consent button leads straight to openApp, with no billing check.
        consentButton.setOnClickListener(this::onConsentClick);

        TextView tv = v.findViewById(R.id.message);
        // LinkMovementMethod is what turns taps on ClickableSpans into onClick calls; the
        // transparent highlight hides the tap colour.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
        String terms = getString(R.string.onboarding_privacy_terms_placeholder);
        String privacy = getString(R.string.onboarding_privacy_policy_placeholder);
        String privacyTextFormatted = getString(R.string.onboarding_privacy_message_with_placeholders, terms, privacy);
        // Each link is located by searching the formatted message for its label, first occurrence
        // only; for example, "Terms" found at 10 gives the span 10..15.
        int indexStartTerms = privacyTextFormatted.indexOf(terms);
        int indexEndTerms = indexStartTerms + terms.length();
        int indexStartPrivacy = privacyTextFormatted.indexOf(privacy);
        int indexEndPrivacy = indexStartPrivacy + privacy.length();
        SpannableString spannableString = new SpannableString(privacyTextFormatted);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexStartTerms, indexEndTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_colour, null)), indexStartTerms, indexEndTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping either span logs its event and opens its page through openLink.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTerms();
            }
        }, indexStartTerms, indexEndTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexStartPrivacy, indexEndPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_colour, null)), indexStartPrivacy, indexEndPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacy();
            }
        }, indexStartPrivacy, indexEndPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);

        freeOrPremium = v.findViewById(R.id.choice_title);
        String gettingPremium = getString(R.string.onboarding_free_or_premium, getString(R.string.premium));
        freeOrPremium.setText(gettingPremium);

        adsTextView = v.findViewById(R.id.onboarding_privacy_ads_message);
        String beforePurchase = getString(R.string.onboarding_privacy_purchase_message, getString(R.string.premium));
        adsTextView.setText(beforePurchase);

        upgradeTextView = v.findViewById(R.id.buy_message);
        freeButton = v.findViewById(R.id.privacy_free_button);
        vipButton = v.findViewById(R.id.privacy_vip_button);
        freeButtonText = v.findViewById(R.id.button_free_message);
        vipButtonText = v.findViewById(R.id.button_vip_message);
        freeButtonImage = v.findViewById(R.id.button_free_icon);
        vipButtonImage = v.findViewById(R.id.button_sub_icon);

        // Applied once now; the observer above reapplies it when the navigation bar height
        // changes.
        updateBottomMargin();

        // analytics
        AnalyticsTracker.logEvent(ANALYTICS_PAGE);

        // subscription
        // if we hadn't finished the billing setup when we opened this screen
        if (BillingManager.getInstance().state != 3) {
            setLoadingState();
        } else { // we had finished the setup
            setBillingState();
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The buttons get their labels and handlers only once the RemoteConfig fetch callback runs
     * arrangeButtons.
     */
    @Override
    public void onResume() {
        super.onResume();
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        remoteConfig.addOnFetchListener(this::arrangeButtons);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
