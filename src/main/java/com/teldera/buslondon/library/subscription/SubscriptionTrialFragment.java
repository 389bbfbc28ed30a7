/*
 * Builds the free-trial subscription screen on top of SubscriptionBaseFragment. onViewCreated
 * wires a FreeTrialPresenter into the functionality section, fills a two-page feature pager with a
 * tab indicator, starts the video, sets the title and terms, and toggles a header fade as the
 * scroll view moves. It stores the views that onScreenBoundsChanged later resizes.
 * onScreenBoundsChanged takes the top and bottom bounds and fits margins and heights around them.
 * It relies on measured view heights, so its results depend on the views having been laid out,
 * since heights read as 0 before the first layout.
 */
package com.teldera.buslondon.library.subscription;

import app.utils.AppUtils;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.teldera.buslondon.R;

import java.util.ArrayList;

import app.subscription.FreeTrialPresenter;

import feature.FeatureItem;

public class SubscriptionTrialFragment extends SubscriptionBaseFragment {

    private static final String TAG = SubscriptionTrialFragment.class.getSimpleName();

    /**
     * Analytics tags attached to the feature pages built in setUpPager.
     */
    private static final String ANALYTIC_FEATURE_ADS = "no_ads";
    private static final String ANALYTIC_FEATURE_MAPS = "maps";
    private static final String ANALYTIC_FEATURE_EXITS = "carriage_exits";
    private static final String ANALYTIC_FEATURE_SUPPORT = "priority_support";
    private static final String ANALYTIC_FEATURE_FIRST_LAST = "first_and_last";

    private TextView termsText;
    private ViewGroup buttonLayout;
    private ViewGroup subscriptionHeader;
    private ViewGroup informationLayout;
    private View buttonPlaceholder;
    private ScrollView scrollView;

    // The tabs only serve as page indicators, so nothing is set on them
    private static void configureTab(TabLayout.Tab tab, int position) {
    }

    private void createSubscriptionModelAndInflate(View parentView, ViewGroup parent) {
        // Each call builds a new FreeTrialPresenter and hands it to the base class, together with
        // the root view and the section it inflates into.
        setSubscriptionModelAndInflate(parentView, new FreeTrialPresenter(), parent);
    }

    /** The header fade on scrolling, as the shared scroll listener (app.subscription.ScrollDispatcher) calls it. */
    public static void updateHeaderFade(ImageView headerFade, View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        toggleHeaderFade(headerFade, v, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    private static void toggleHeaderFade(ImageView headerFade, View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Shows the fade once the scroll passes AppUtils.dpToPx(32f). For example, if that returns
        // 64, a scrollY of 65 shows the fade, while 64 or less hides it.
        if (scrollY > AppUtils.dpToPx(32f)) {
            // Showing is guarded so that repeated scroll events past the threshold do not reset
            // visibility, while hiding is applied on every event below the threshold.
            if (headerFade.getVisibility() == View.GONE) {
                headerFade.setVisibility(View.VISIBLE);
            }
        } else {
            headerFade.setVisibility(View.GONE);
        }
    }

    private void setUpPager(ViewPager2 pager) {
        // List order is page order: the ads page first, then support.
        ArrayList<FeatureItem> itemList = new ArrayList<>();
        itemList.add(new FeatureItem(R.drawable.subscription_feature_ads, R.string.vip_treatment, R.string.no_ads_ever, ANALYTIC_FEATURE_ADS));
        itemList.add(new FeatureItem(R.drawable.subscription_feature_support, R.string.never_be_lost_again, R.string.priority_support, ANALYTIC_FEATURE_SUPPORT));

        setUpPager(pager, itemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.subscription_free_trial_dialog, container, false);
    }

    @Override
    public void onScreenBoundsChanged(int topBounds, int bottomBounds) {
        Log.d(TAG, "onScreenBoundsChanged top["+topBounds+"] bottom["+bottomBounds+"]");
        // Returns when the fragment has no context, because the sizing below reads dimension
        // resources through getContext().
        if (this.getContext() == null) {
            return;
        }

        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) subscriptionHeader.getLayoutParams();
        // The header margin is only rewritten when it differs from topBounds, which avoids a
        // needless layout request.
        if (headerParams.topMargin != topBounds) {
            headerParams.topMargin = topBounds;
            subscriptionHeader.setLayoutParams(headerParams);
        }
        Log.d(TAG, "header height "+subscriptionHeader.getHeight());

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        buttonParams.bottomMargin = bottomBounds;
        buttonLayout.setLayoutParams(buttonParams);

        LinearLayout.LayoutParams termsParams = (LinearLayout.LayoutParams) termsText.getLayoutParams();
        // Keeps the terms text clear of both the bottom bound and the buttons. For example,
        // bottomBounds 48 and a 120 px button layout give a margin of 168.
        termsParams.bottomMargin = bottomBounds + buttonLayout.getHeight();
        termsText.setLayoutParams(termsParams);

        int buttonHeight = buttonLayout.getHeight();
        Log.d(TAG, "set height of buttons to "+buttonHeight);
        RelativeLayout.LayoutParams buttonPlaceholderParams = (RelativeLayout.LayoutParams) buttonPlaceholder.getLayoutParams();
        // The placeholder is the button layout's height minus vertical_double_margin. For example,
        // 120 with a 32 px margin gives 88.
        buttonPlaceholderParams.height =  buttonHeight - getContext().getResources().getDimensionPixelSize(R.dimen.vertical_double_margin);
        buttonPlaceholder.setLayoutParams(buttonPlaceholderParams);

        int scrollHeight = scrollView.getHeight();
        int subHeaderHeight = topBounds + bottomBounds + subscriptionHeader.getHeight();
        // Information area height is the scroll height minus top, bottom, header and the double
        // margin. For example, 2000 − (60 + 48 + 300 + 32) = 1560.
        int informationHeight = scrollHeight - (subHeaderHeight + (getContext().getResources().getDimensionPixelSize(R.dimen.vertical_double_margin)));
        Log.d(TAG, "scroll height "+scrollView.getHeight());
        Log.d(TAG, "set height of info area to "+informationHeight);
        LinearLayout.LayoutParams informationLayoutParams = (LinearLayout.LayoutParams) informationLayout.getLayoutParams();
        informationLayoutParams.height = informationHeight;
        // Starts the information area below the top bound and the header, so the header does not
        // cover it.
        informationLayoutParams.topMargin = topBounds + subscriptionHeader.getHeight();
        informationLayout.setLayoutParams(informationLayoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Base-class setup runs first, before any of this fragment's views are wired.
        this.viewCreation();

        ViewGroup subscriptionFuncParent = view.findViewById(R.id.subscription_functionality_section);
        createSubscriptionModelAndInflate(view, subscriptionFuncParent);

        TabLayout pageIndicator = view.findViewById(R.id.page_indicator);
        final ViewPager2 pager = view.findViewById(R.id.sub_info_pager);
        setUpPager(pager);
        // The mediator builds one tab per pager page, so the pager's adapter must already be set
        // by setUpPager before attach is called, or attach throws.
        final com.google.android.material.tabs.TabLayoutMediator tabLayoutMediator = new com.google.android.material.tabs.TabLayoutMediator(
                pageIndicator, pager,
                SubscriptionTrialFragment::configureTab
        );
        tabLayoutMediator.attach();

        final VideoView videoView = view.findViewById(R.id.subscription_video);
        startVideo(videoView);

        final TextView appNameTxt = view.findViewById(R.id.subscription_app_name);
        final TextView subscriptionTypeTxt = view.findViewById(R.id.subscription_subscription_type);
        setUpTitle(appNameTxt, subscriptionTypeTxt);

        // Stored in a field because onScreenBoundsChanged later changes its bottom margin.
        termsText = view.findViewById(R.id.subscription_terms_text);
        setUpTerms(termsText);

        // These four fields and scrollView are read by onScreenBoundsChanged, so they must be
        // assigned before that method runs.
        subscriptionHeader = view.findViewById(R.id.subscription_header);
        informationLayout = view.findViewById(R.id.scrollable_subscription_area);
        buttonLayout = view.findViewById(R.id.free_trial_button_layout);
        buttonPlaceholder = view.findViewById(R.id.button_placeholder);

        ImageView headerFade = view.findViewById(R.id.subscription_header_fade);
        // Starts hidden, matching the unscrolled position, which is below the threshold.
        headerFade.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.free_trial_scroll);
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                toggleHeaderFade(headerFade, v, scrollX, scrollY, oldScrollX, oldScrollY));
    }
}
