/*
 * Full-screen purchase dialog that hosts a looping background video, an auto-scrolling feature
 * carousel, a terms line and the purchase views of a PurchaseScreen model. The static factory
 * picks the trial or upsell subclass from the arguments. Public setup methods store the shared
 * view model, the model, the animation controller, the video view and the carousel in fields that
 * later callbacks use without null checks. BillingManager callbacks drive the
 * PurchaseAnimationController and the model's failure or success display. A Timer thread and
 * layout listeners push their work onto the main thread through pagerHandler, either to advance
 * the carousel or to rebuild it at its new height.
 */
package com.teldera.buslondon.library.subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.Purchase;
import com.teldera.buslondon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.store.PendingDialog;
import feature.FeatureItem;
import analytics.AnalyticsTracker;
import app.billing.BillingManager;
import app.subscription.PurchaseScreen;

abstract public class SubscriptionBaseFragment extends DialogFragment
        implements BillingManager.PurchaseListener, PurchaseAnimationController.Listener {
    public static final String TAG = "SubscriptionBaseFragment";
    private static final String ANALYTIC_PAGE_VIEW = "Sub_PurchaseScreen";
    private static final String ANALYTIC_FEATURE_VIEW = "Sub_PurchaseScreen_FeatureDetails";
    private static final String ANALYTIC_CLOSE_BUTTON = "Sub_PurchaseScreen_Close";
    private static final String ANALYTIC_TERMS_BUTTON = "Sub_PurchaseScreen_Terms";
    private static final String ANALYTIC_WELCOME_CLOSE_BUTTON = "Welcome_Privacy_Subscribe_Close";
    private static final String ANALYTIC_WELCOME_TERMS_BUTTON = "Welcome_Privacy_Subscribe_Terms";
    private static final String ANALYTIC_VIDEO_ERROR = "Sub_PurchaseScreen_VideoError";
    private static final String ANALYTIC_VIDEO_ERROR_CODE = "errorcode";
    // used in analytics
    private static final String ANALYTIC_FEATURE_NAME = "name";
    private static final String SHOW_TRIAL = "offerFreeTrial";
    private static final String SOURCE_FROM_ONBOARDING = "fromOnboarding";
    private static final String STATUS_BAR_HEIGHT = "statusBarHeight";
    private static final String NAV_BAR_HEIGHT = "navigationBarHeight";
    private static final int TIME_AUTO_SCROLL = 2500;
    private ViewPager2 informationCarousel;
    private InformationCarouselAdapter informationCarouselAdapter;
    private SubscriptionViewModel sharedViewModel;
    private PurchaseScreen subscriptionModel;
    private VideoView videoview;
    private Timer viewPagerTimer;
    private int pagerHeight = 0;
    private ArrayList<FeatureItem> infoList = new ArrayList<>();
    private boolean videoError = false;
    private PurchaseAnimationController animationView;
    private boolean onboardingAnalytics = false;

    /**
     * Null arguments, or arguments where SHOW_TRIAL is missing or false, give the upsell subclass.
     * The same Bundle, even null, becomes the fragment's arguments.
     */
    public static SubscriptionBaseFragment newInstance(Bundle args) {
        SubscriptionBaseFragment fragment;
        if (args != null && args.getBoolean(SHOW_TRIAL)) {
            fragment = new SubscriptionTrialFragment();
        } else {
            fragment = new SubscriptionUpsellFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers a one-shot listener that removes itself on its first global layout callback, so
     * resizeLayout runs once after the next layout pass, when view sizes are known. Each onResume
     * adds a fresh listener. Nothing is registered if the view does not exist yet.
     */
    private void computeResize() {
        if(getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Log.d(TAG, "computeResize global layout");
                            if(getView() != null) {
                                getView().getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                // The view model comes from viewCreation and needs an attached
                                // activity, so the resize is skipped when either is missing.
                                if (sharedViewModel == null ||
                                        getActivity() == null) {
                                    return;
                                }
                                resizeLayout();
                            }
                        }
                    }
            );
        }
    }

    /**
     * The close event has a separate name when the screen was opened from onboarding. The listener
     * is removed before dismissing so billing callbacks stop reaching this fragment. An active
     * billing client is closed, and destroy is passed as the callback that close receives.
     */
    public void onCloseTapped() {
        if (onboardingAnalytics) {
            AnalyticsTracker.track(ANALYTIC_WELCOME_CLOSE_BUTTON);
        } else {
            AnalyticsTracker.track(ANALYTIC_CLOSE_BUTTON);
        }

        BillingManager.getInstance().removeListener(this);
        PendingDialog billingClient = BillingManager.getInstance().billingClient;
        if (billingClient != null && billingClient.active) {
            billingClient.close(billingClient::destroy);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Static entry used by the terms TextView's click listener.
     */
    public static void openTerms(SubscriptionBaseFragment me, View view) {
        me.showTerms(view);
    }

    private void showTerms(View view) {
        if (onboardingAnalytics) {
            AnalyticsTracker.track(ANALYTIC_WELCOME_TERMS_BUTTON);
        } else {
            AnalyticsTracker.track(ANALYTIC_TERMS_BUTTON);
        }

        Intent myIntent = new Intent(getActivity(), SubscriptionTermsActivity.class);
        startActivity(myIntent);
    }

    /**
     * Static entry used by the auto-pager Runnable.
     */
    public static void advancePage(SubscriptionBaseFragment me, ViewPager2 vp) {
        me.scrollToNextPage(vp);
    }

    private void scrollToNextPage(ViewPager2 vp) {
        if(getActivity() == null) {
            Log.d(TAG, "pager scroll stopped");
            return;
        }

        // The pre-increment wraps at the end of the list. With 3 items, page 2 becomes 3, which
        // equals the size, so the carousel goes back to page 0.
        if (++currentPage == infoList.size()) {
            currentPage = 0;
        }
        if (vp != null) {
            vp.setCurrentItem(currentPage, true);
        }
    }

    /**
     * Detaching the adapter and attaching a new one forces every page fragment to be recreated, so
     * createFragment reads the carousel's current height again. Any exception here is only
     * printed, including the one raised when informationCarousel is still unset.
     */
    private void resetCarouselData() {
        try {
            informationCarousel.setAdapter(null);
            informationCarouselAdapter = new InformationCarouselAdapter();
            informationCarousel.setAdapter(informationCarouselAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The carousel index, written both by onPageSelected and by scrollToNextPage, so the
     * auto-pager continues from a page the user swiped to.
     */
    private int currentPage = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Timer ticks and layout reactions are posted here so they run on that thread.
     */
    public final Handler pagerHandler = new Handler();

    /**
     * The first tick comes after TIME_AUTO_SCROLL (2500 ms) and then one follows every 2500 ms.
     * Each tick only posts the page advance to pagerHandler.
     */
    private void setupAutoPager(ViewPager2 vp) {
        Runnable update = () -> advancePage(SubscriptionBaseFragment.this, vp);
        // This will create a new Thread
        viewPagerTimer = new Timer();
        // This will schedule a re-run of the scroll handler
        viewPagerTimer.schedule(new TimerTask() {
            @Override
            // This is run on worker thread
            public void run() {
                Log.d(TAG, "pager scroll running");
                if(getActivity() == null) {
                    Log.d(TAG, "pager scroll cancel");
                    // Once the fragment has no activity, this cancels the TimerTask so it stops
                    // posting advances.
                    cancel();
                    return;
                }

                // Must post the update on to the main UI thread
                pagerHandler.post(update);
            }
        }, TIME_AUTO_SCROLL, TIME_AUTO_SCROLL);
    }

    /* Activity lifecycle ----------------------------------------- */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()),
                R.style.SubscriptionDialogTheme);
        // A window feature must be requested before the dialog gets its content, so this happens
        // here at creation.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // No Dialog exists yet at attach time, so the activity's show callback receives null.
        if (activity instanceof DialogInterface.OnShowListener) {
            ((DialogInterface.OnShowListener)activity).onShow(null);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Forwards the dismiss to the host activity when it listens for it.
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    /**
     * Every time the fragment starts, the window is stretched to match the parent in both
     * directions and given a transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, height);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                        (Color.TRANSPARENT));
            }
        }
    }

    /**
     * Expects startVideo to have set videoview, which is dereferenced here without a check.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        BillingManager.getInstance().removeListener(this);
        videoview.stopPlayback();
        videoview.suspend();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After the error listener has set videoError, playback is no longer paused or restarted.
        if(!videoError && videoview.isPlaying()) {
            videoview.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!videoError && !videoview.isPlaying()) {
            videoview.start();
        }
        Log.d(TAG, "onResume called");
        // need viewmodel ready to handle this
        computeResize();
    }

    /**
     * The view model is scoped to the activity, so it is shared with the activity and anything
     * else that uses the same provider. The bar heights are copied only when they are positive:
     * getInt returns 0 for a missing key, and in that case the values already held by the view
     * model are kept. Requires an attached activity.
     */
    public void viewCreation() {
        sharedViewModel = new ViewModelProvider(getActivity(),
                ViewModelProvider.AndroidViewModelFactory
                        .getInstance(getActivity().getApplication()))
                .get(SubscriptionViewModel.class);

        if(getArguments() != null) {
            Bundle args = getArguments();
            if (args.getBoolean(SOURCE_FROM_ONBOARDING)) {
                onboardingAnalytics = true;
            }

            if (args.getInt(STATUS_BAR_HEIGHT) > 0) {
                sharedViewModel.getStatusBarHeight().setValue(args.getInt(STATUS_BAR_HEIGHT));
            }
            if (args.getInt(NAV_BAR_HEIGHT) > 0) {
                sharedViewModel.getNavigationBarBaseHeight().setValue(args.getInt(NAV_BAR_HEIGHT));
            }
        }

        Log.d(TAG, "call getListOfAvailableSubscriptions");
        BillingManager.getInstance().addListener(this);

        AnalyticsTracker.track(ANALYTIC_PAGE_VIEW);
    }

    /**
     * Sends the stored bar heights to the subclass, then has the model set its listeners again and
     * rebuilds the carousel so page fragments get the current height.
     */
    public void resizeLayout() {
        // can be called before sharedViewModel exists at startup
        Log.d(TAG, "resizeLayout");
        if(sharedViewModel == null) {
            return;
        }

        onScreenBoundsChanged(
                sharedViewModel.getStatusBarHeight().getValue(),
                sharedViewModel.getNavigationBarBaseHeight().getValue()
            );
        if(getActivity() != null) {
            subscriptionModel.setListeners();
        }
        resetCarouselData();
    }

    /**
     * Builds "<renews automatically> <read terms>" and makes only the terms part a bold,
     * non-underlined, themed clickable span. A tap on the span opens the terms without an
     * analytics event. A click on the TextView itself goes through openTerms, which records the
     * terms event.
     */
    public void setUpTerms(TextView terms) {
        if(getContext() == null) {
            return;
        }

        String beforeText = getString(R.string.renews_automatically) + " ";
        String fullText = beforeText + getString(R.string.subscription_read_terms);
        // indexOf gives the first occurrence of the terms text in the joined string. The span
        // covers that many characters from there.
        int start = fullText.indexOf(getString(R.string.subscription_read_terms));
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(fullText);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d(TAG, "Tapped to read terms");
                Intent myIntent = new Intent(getActivity(),
                        SubscriptionTermsActivity.class);
                startActivity(myIntent);
            }

            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Set false to remove underline
                ds.setFakeBoldText(true);
                ds.setColor(getResources().getColor(R.color.text_on_background, null));
            }
        }, start, start + getString(R.string.subscription_read_terms).length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(spanTxt);
        terms.setOnClickListener(v -> openTerms(this, v));
    }

    /**
     * Does nothing without a context, in which case videoview stays unset.
     */
    public void startVideo(VideoView videoView) {
        if(getContext() == null) {
            return;
        }

        videoview = videoView;
        // Looping is turned on once the media is prepared, so the video repeats for as long as the
        // dialog is open.
        videoview.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
        // The error code is sent to analytics and videoError stops the later pause and resume
        // handling. Returning true marks the error as handled, so VideoView does not show its own
        // error dialog.
        videoview.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.d(TAG, "video setOnErrorListener what [" + what + "]");
            Bundle params = new Bundle();
            params.putInt(ANALYTIC_VIDEO_ERROR_CODE, what);
            AnalyticsTracker.track(ANALYTIC_VIDEO_ERROR, params);
            videoError = true;
            return true;
        });

        Uri video = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.subscription_video);
        // AUDIOFOCUS_NONE keeps the video from requesting audio focus, so other audio playing on
        // the device is not interrupted.
        videoview.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        videoview.setVideoURI(video);
        videoview.start();
    }

    /**
     * Receives the status bar height and the navigation bar base height from the shared view model
     * whenever resizeLayout runs.
     */
    abstract public void onScreenBoundsChanged(int statusBarHeight, int navBarBaseHeight);

    @Override
    public void onPurchaseError(int response) {
        Log.d(TAG, "onPurchaseError ["+ response + "]");
        animationView.failPurchase();
        subscriptionModel.showFailure(true, false);
    }

    @Override
    public void onComplete() {
        subscriptionModel.onPurchaseSuccess();
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onUserCancelled() {
        Log.d(TAG, "onUserCancelled");
        animationView.failPurchase();
        subscriptionModel.showFailure(true, true);
    }

    @Override
    public void onHideFailure() {
        subscriptionModel.showFailure(false, false);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated");
        if (BillingManager.getInstance().hasPurchases()) {
            animationView.pendingSuccess = true;
            animationView.loadingAnimation.setRepeatCount(0);
        } else {
            animationView.failPurchase();
            subscriptionModel.showFailure(false, false);
        }
    }

    @Override
    public void onBillingSetup(boolean isSuccess) {
        Log.d(TAG, "onBillingSetup");
    }

    @Override
    public void onConsumed(boolean isSuccess) {
    }

    public void setUpTitle(TextView name, TextView type) {
        name.setText(getString(R.string.app_name));
        type.setText(getString(R.string.premium));
    }

    /**
     * The model is stored even when there is no activity, but the animation controller is created
     * only when an activity is present. The controller takes its views from the inflated layout
     * and starts with animations and overlay hidden, so it stays invisible until a purchase
     * begins.
     */
    public void setSubscriptionModelAndInflate(View view, PurchaseScreen model, ViewGroup container) {
        subscriptionModel = model;
        if(getActivity() == null) {
            return;
        }

        animationView = new PurchaseAnimationController();
        animationView.overlayView = view.findViewById(R.id.subscription_purchase_overlay);
        animationView.loadingAnimation = view.findViewById(R.id.subscription_lottie_animation_lines);
        animationView.successAnimation = view.findViewById(R.id.subscription_lottie_animation_confetti);
        animationView.statusView = view.findViewById(R.id.subscription_success_layout);
        animationView.backgroundView = view.findViewById(R.id.subscription_lottie_icon);
        animationView.handler = new Handler();
        animationView.hideAnimations();
        animationView.hideOverlay();
        animationView.listener = this;
        subscriptionModel.showSubscriptionDialog(getActivity(), container,
                onboardingAnalytics);
        subscriptionModel.bindPurchaseViews(this, view, animationView);
    }

    /**
     * The first height read can be 0 if the pager has not been laid out yet. The layout listener
     * below corrects this once a real size arrives.
     */
    public void setUpPager(ViewPager2 vp, ArrayList<FeatureItem> feats) {
        infoList = feats;

        // get height on screen for amount we can draw in the page
        pagerHeight = vp.getHeight();
        informationCarouselAdapter = new InformationCarouselAdapter();
        vp.setAdapter(informationCarouselAdapter);

        // to get notification on layout change
        vp.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Compares the new size with the last height used for the pages, and reacts only
                // when the height has changed.
                if(pagerHeight != informationCarousel.getHeight()) {
                    Log.d(TAG, "onLayoutChange detected new size");
                    // Posting defers the adapter rebuild until after the current layout pass.
                    pagerHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    pagerHeight = informationCarousel.getHeight();
                                    resetCarouselData();
                                }
                            }
                    );
                }
            }
        });

        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged [" + state + "]");
                // Dragging stops the auto-pager. Once the pager is idle again and no timer exists,
                // a new timer is started, which gives the user another full interval before the
                // next advance.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && viewPagerTimer != null) {
                    viewPagerTimer.cancel();
                    viewPagerTimer = null;
                } else if (state == ViewPager2.SCROLL_STATE_IDLE && viewPagerTimer == null) {
                    setupAutoPager(vp);
                }
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected");
                // Keeps currentPage in step with manual swipes and logs which feature was viewed
                // by name.
                currentPage = position;

                AnalyticsTracker.track(ANALYTIC_FEATURE_VIEW, ANALYTIC_FEATURE_NAME,
                        infoList.get(position).name);
            }
        });

        // Assigned after the listeners are registered. They read the field only later, from
        // callbacks.
        informationCarousel = vp;
        setupAutoPager(informationCarousel);
    }

    /**
     * Bound to this fragment, so the page fragments are its children and follow its lifecycle.
     * Each page receives the carousel's height when it is created.
     */
    public class InformationCarouselAdapter extends FragmentStateAdapter {

        public InformationCarouselAdapter() {
            super(SubscriptionBaseFragment.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Log.d(TAG, "getItem height [" + informationCarousel.getHeight() + "]");
            return SubscriptionInfoFragment.newInstance(infoList.get(position),
                    informationCarousel.getHeight());
        }

        @Override
        public int getItemCount() {
            return infoList.size();
        }
    }

}
