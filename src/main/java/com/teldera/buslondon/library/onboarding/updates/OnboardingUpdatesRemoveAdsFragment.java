/*
 * Shows the last onboarding page, which offers ad removal. Its wording and buttons depend on
 * whether billing reports any purchases. With a purchase, the page shows thanks and a single
 * button that closes onboarding. Without one, it shows the offer, a remove ads button and a
 * decline button. The decline button opens a dialog that either closes onboarding or takes the
 * remove ads route. Every way out ends in closeOnboarding, which stores the config version in
 * shared preferences and finishes the host activity. Each choice logs an analytics event first.
 */
package com.teldera.buslondon.library.onboarding.updates;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.HomeActivity;
import com.teldera.buslondon.library.managers.AdvertManager;

import analytics.AnalyticsTracker;
import app.billing.BillingManager;

public class OnboardingUpdatesRemoveAdsFragment extends OnboardingUpdatesFragment {

    private static final String ANALYTICS_SCREEN_NAME = "Onboarding_Updates_Remove_Ads_Screen";
    private static final String ANALYTICS_CONTINUE_PRESSED = "Onboarding_Updates_Continue_Pressed";
    private static final String ANALYTICS_REMOVE_ADVERTS_PRESSED = "Onboarding_Updates_Remove_Ads_Pressed";
    private static final String ANALYTICS_REMOVE_ADVERTS_OPT_OUT_CONTINUE = "Onboarding_Updates_Remove_Ads_Ads_Pressed";
    private static final String ANALYTICS_REMOVE_ADVERTS_OPT_OUT_RETHINK = "Onboarding_Updates_Remove_Ads_No_Ads_Pressed";

    /**
     * These are set in onCreateView and are null until the view has been made.
     */
    public TextView titleText;
    public TextView descriptionTextOne;
    public TextView descriptionTextTwo;
    public TextView descriptionTextThree;
    public Button removeAdsButton;
    public Button continueButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_updates_remove_ads, container, false);

        titleText = rootView.findViewById(R.id.remove_ads_title);
        descriptionTextOne = rootView.findViewById(R.id.remove_ads_description_one);
        descriptionTextTwo = rootView.findViewById(R.id.remove_ads_description_two);
        descriptionTextThree = rootView.findViewById(R.id.remove_ads_description_three);
        removeAdsButton = rootView.findViewById(R.id.remove_ads_button);
        continueButton = rootView.findViewById(R.id.remove_ads_continue_button);
        // This has to come after the lookups above because it writes into those views.
        setupTextToDisplay();

        // After a purchase the remove ads button reads continue and closes the page.
        removeAdsButton.setOnClickListener(v -> {
            // The purchase state is checked again on each tap rather than taken from the setup
            // state.
            if (BillingManager.getInstance().hasPurchases()) {
                AnalyticsTracker.trackEvent(ANALYTICS_CONTINUE_PRESSED);
                closeOnboarding();
            } else {
                AnalyticsTracker.trackEvent(ANALYTICS_REMOVE_ADVERTS_PRESSED);
                userWantsToRemoveAds();
            }
        });
        // Declining asks once more; optOutClickListener handles the answer.
        continueButton.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setMessage(R.string.onboarding_remove_ads_opt_out_message)
                .setPositiveButton(R.string.onboarding_remove_ads_opt_out_continue, optOutClickListener)
                .setNegativeButton(R.string.onboarding_remove_ads_opt_out_rethink, optOutClickListener)
                .show());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupTextToDisplay() {

        // The same check as in the click listener picks the wording, so the button's label matches
        // what a tap will do.
        if (BillingManager.getInstance().hasPurchases()) {// if they have made a purchase
            titleText.setText(R.string.onboarding_remove_ads_thank_you);
            descriptionTextOne.setText(getString(R.string.onboarding_remove_ads_description_one_iap_purchased));
            descriptionTextTwo.setText(getString(R.string.onboarding_remove_ads_description_two_iap_purchased));
            // In the purchased state the third description and the decline button are hidden,
            // which leaves one button.
            descriptionTextThree.setVisibility(View.GONE);
            removeAdsButton.setText(R.string.onboarding_updates_continue);
            removeAdsButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        } else { // if they have not
            titleText.setText(R.string.onboarding_remove_ads_title);
            descriptionTextOne.setText(getString(R.string.onboarding_remove_ads_description_one));
            descriptionTextTwo.setText(getString(R.string.onboarding_remove_ads_description_two));
            descriptionTextThree.setText(getString(R.string.onboarding_remove_ads_description_three));
            removeAdsButton.setText(R.string.onboarding_remove_ads_button);
            removeAdsButton.setVisibility(View.VISIBLE);
            continueButton.setText(R.string.onboarding_dont_remove_ads_button);
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void pageShown() {
    }

    @Override
    public void pageBecomingShown() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * handles the positive and negative results from the alert dialogue
     */
    public final DialogInterface.OnClickListener optOutClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the two buttons set on the dialog are handled; any other value does nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    AnalyticsTracker.trackEvent(ANALYTICS_REMOVE_ADVERTS_OPT_OUT_CONTINUE);
                    closeOnboarding();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    AnalyticsTracker.trackEvent(ANALYTICS_REMOVE_ADVERTS_OPT_OUT_RETHINK);
                    userWantsToRemoveAds();
                    break;
            }
        }
    };

    /**
     * Leaves onboarding and opens the home screen with the remove ads action
     */
    private void userWantsToRemoveAds() {

        // Home is started before closeOnboarding finishes this activity, because the intent needs
        // the activity as its context. The intent carries the action "RemoveAdsSelected".
        Intent removeAdsIntent = new Intent(getActivity(), HomeActivity.class);
        removeAdsIntent.setAction("RemoveAdsSelected");
        startActivity(removeAdsIntent);

        closeOnboarding();
    }

    /**
     * Marks the current onboarding updates version as seen and closes the activity
     */
    private void closeOnboarding() {

        // getInstance returns the instance already loaded, so the version written below is the one
        // this onboarding showed.
        OnboardingUpdatesManager manager = OnboardingUpdatesManager.getInstance();
        AdvertManager.onOnboardingClosed();

        // set the current version of the onboarding updates to have been shown
        BusLondonApplication.instance
                .getSharedPreferences("ONBOARDING_UPDATES_MANAGER_PREFS", Context.MODE_PRIVATE)
                .edit().putInt("ONBOARDING_UPDATES_VERSION_NUM", manager.versionNumber).apply();

        // If the fragment is already detached, the version is still stored but there is no
        // activity to finish.
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    private void openLink(String linkDestination) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://" + linkDestination));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The span opens its link through openLink. updateDrawState keeps the default link look from
     * super and then turns on the underline.
     */
    private ClickableSpan setUnderlinedTextLink(final String link) {

        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openLink(link);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
    }
}
