/*
 * Builds the upsell subscription screen on top of SubscriptionBaseFragment. onViewCreated wires a
 * SubscriptionChoicesPresenter into the functionality section and a close button to the base
 * class's onCloseTapped. It also fills a three-page feature pager with a tab indicator, starts the
 * video, sets the title and terms, and toggles a header fade while scrolling.
 * onScreenBoundsChanged fits the close button, header, buttons, terms and information area around
 * the given top and bottom bounds. It uses the view fields stored by onViewCreated and their
 * measured heights, which are 0 before the first layout.
 */
package com.teldera.buslondon.library.subscription;

import app.utils.AppUtils;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import app.subscription.SubscriptionChoicesPresenter;

import feature.FeatureItem;

public class SubscriptionUpsellFragment extends SubscriptionBaseFragment {
    public static final String TAG = SubscriptionUpsellFragment.class.getSimpleName();

    public static final String ACTION_IN_APP_BILLING = "RemoveAdsSelected";

    private static final String ANALYTIC_FEATURE_ADS = "no_ads";
    /**
     * Analytics tags attached to the ads and support pages in setUpPager.
     */
    private static final String ANALYTIC_FEATURE_SUPPORT = "priority_support";

    private ImageButton closeButton;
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
        // Each call creates a new SubscriptionChoicesPresenter and hands it to the base class to
        // inflate into the given section.
        setSubscriptionModelAndInflate(parentView, new SubscriptionChoicesPresenter(), parent);
    }

    /** The close click, as the shared click listener (app.location.OnboardingClickListener) calls it. */
    public static void onCloseClick(SubscriptionUpsellFragment fragment, View view) {
        fragment.handleCloseClick(view);
    }

    private void handleCloseClick(View view) {
        // Closing is left entirely to the base class's onCloseTapped.
        onCloseTapped();
    }

    /** The header fade on scrolling, as the shared scroll listener (app.subscription.ScrollDispatcher) calls it. */
    public static void updateHeaderFade(ImageView headerFade, View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        toggleHeaderFade(headerFade, v, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    private static void toggleHeaderFade(ImageView headerFade, View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Shows the fade once scrollY exceeds AppUtils.dpToPx(32f). For example, if that returns
        // 64, a scrollY of 65 shows it, while 64 or less hides it.
        if (scrollY > AppUtils.dpToPx(32f)) {
            // Showing is guarded against repeat calls, while hiding is applied on every event at
            // or below the threshold.
            if (headerFade.getVisibility() == View.GONE) {
                headerFade.setVisibility(View.VISIBLE);
            }
        } else {
            headerFade.setVisibility(View.GONE);
        }
    }

    private void setUpPager(ViewPager2 pager) {
        ArrayList<FeatureItem> itemList = new ArrayList<>();
        // The first page uses the two-argument FeatureItem with only a title and a text, and no
        // image or analytics tag. The two feature pages follow it in this order.
        itemList.add(new FeatureItem(R.string.you_deserve_the_best, R.string.unlock_features));
        itemList.add(new FeatureItem(R.drawable.subscription_feature_ads, R.string.vip_treatment, R.string.no_ads_ever, ANALYTIC_FEATURE_ADS));
        itemList.add(new FeatureItem(R.drawable.subscription_feature_support, R.string.never_be_lost_again, R.string.priority_support, ANALYTIC_FEATURE_SUPPORT));

        setUpPager(pager, itemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.subscription_upsell_dialog, container, false);
    }

    @Override
    public void onScreenBoundsChanged(int topBounds, int bottomBounds) {
        Log.d(TAG, "onScreenBoundsChanged top["+topBounds+"] bottom["+bottomBounds+"]");
        // Returns when the fragment has no context, because every dimension lookup below goes
        // through getContext().
        if (this.getContext() == null) {
            return;
        }

        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // The stored margin is topBounds plus vertical_half_margin, so whenever that dimen is
        // non-zero it differs from topBounds and this block runs again on each call. For example,
        // top 60 and a half margin of 8 give 68.
        if (closeParams.topMargin != topBounds) {
            closeParams.topMargin = topBounds + getContext().getResources().getDimensionPixelSize(R.dimen.vertical_half_margin);
            closeButton.setLayoutParams(closeParams);
        }

        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) subscriptionHeader.getLayoutParams();
        if (headerParams.topMargin != topBounds) {
        headerParams.topMargin = topBounds;
            subscriptionHeader.setLayoutParams(headerParams);
        }
        Log.d(TAG, "header height "+subscriptionHeader.getHeight());

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        buttonParams.bottomMargin = bottomBounds;
        buttonLayout.setLayoutParams(buttonParams);

        LinearLayout.LayoutParams termsParams = (LinearLayout.LayoutParams) termsText.getLayoutParams();
        // Keeps the terms text above both the bottom bound and the buttons. For example, 48 + 120
        // gives 168.
        termsParams.bottomMargin = bottomBounds + buttonLayout.getHeight();
        termsText.setLayoutParams(termsParams);

        int buttonHeight = buttonLayout.getHeight();
        Log.d(TAG, "set height of buttons to "+buttonHeight);
        RelativeLayout.LayoutParams buttonPlaceholderParams = (RelativeLayout.LayoutParams) buttonPlaceholder.getLayoutParams();
        // The placeholder height is the button height less vertical_double_margin. For example,
        // 120 − 32 gives 88.
        buttonPlaceholderParams.height =  buttonHeight - getContext().getResources().getDimensionPixelSize(R.dimen.vertical_double_margin);
        buttonPlaceholder.setLayoutParams(buttonPlaceholderParams);

        int scrollHeight = scrollView.getHeight();
        int subHeaderHeight = topBounds + bottomBounds + subscriptionHeader.getHeight();
        // Information height is the scroll height minus top, bottom, header and the double margin.
        // For example, 2000 − (60 + 48 + 300 + 32) = 1560.
        int informationHeight = scrollHeight - (subHeaderHeight + (getContext().getResources().getDimensionPixelSize(R.dimen.vertical_double_margin)));
        Log.d(TAG, "scroll height "+scrollView.getHeight());
        Log.d(TAG, "set height of info area to "+informationHeight);
        LinearLayout.LayoutParams informationLayoutParams = (LinearLayout.LayoutParams) informationLayout.getLayoutParams();
        informationLayoutParams.height = informationHeight;
        // Places the information area just below the top bound and the header.
        informationLayoutParams.topMargin = topBounds + subscriptionHeader.getHeight();
        informationLayout.setLayoutParams(informationLayoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Base-class setup runs before this fragment wires its views.
        this.viewCreation();

        ViewGroup subscriptionFuncParent = view.findViewById(R.id.subscription_functionality_section);
        createSubscriptionModelAndInflate(view, subscriptionFuncParent);

        closeButton = view.findViewById(R.id.sub_close_button);
        // The close button calls handleCloseClick directly, the same path the static onCloseClick
        // takes.
        closeButton.setOnClickListener(this::handleCloseClick);

        TabLayout pageIndicator = view.findViewById(R.id.page_indicator);
        final ViewPager2 pager = view.findViewById(R.id.sub_info_pager);
        setUpPager(pager);
        // One tab is created per pager page, so setUpPager must have given the pager its adapter
        // before attach, which would otherwise throw.
        final com.google.android.material.tabs.TabLayoutMediator tabLayoutMediator = new com.google.android.material.tabs.TabLayoutMediator(
                pageIndicator, pager,
                SubscriptionUpsellFragment::configureTab
        );
        tabLayoutMediator.attach();

        final VideoView videoView = view.findViewById(R.id.subscription_video);
        startVideo(videoView);

        final TextView appNameTxt = view.findViewById(R.id.subscription_app_name);
        final TextView subscriptionTypeTxt = view.findViewById(R.id.subscription_subscription_type);
        setUpTitle(appNameTxt, subscriptionTypeTxt);

        // These fields, together with closeButton, scrollView and termsText, are what
        // onScreenBoundsChanged resizes, so they must be set before it runs.
        subscriptionHeader = view.findViewById(R.id.subscription_header);
        informationLayout = view.findViewById(R.id.scrollable_subscription_area);
        buttonLayout = view.findViewById(R.id.upsell_button_layout);
        buttonPlaceholder = view.findViewById(R.id.button_placeholder);

        ImageView headerFade = view.findViewById(R.id.subscription_header_fade);
        // Hidden at first because the scroll starts at 0, below the threshold.
        headerFade.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.upsell_scroll);
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                toggleHeaderFade(headerFade, v, scrollX, scrollY, oldScrollX, oldScrollY));

        termsText = view.findViewById(R.id.subscription_terms_text);
        // termsText is assigned last here, so onScreenBoundsChanged must not run before
        // onViewCreated completes.
        setUpTerms(termsText);
    }
}
