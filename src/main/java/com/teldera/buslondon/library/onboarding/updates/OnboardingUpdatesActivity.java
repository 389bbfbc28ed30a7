/*
 * Shows a fullscreen, swipeable set of onboarding pages, one for each entry in the manager's
 * screenTypes list. The pages array holds the fragment at each pager position. The adapter fills a
 * slot when it creates a fragment, and after the activity is recreated the slots are refilled from
 * fragment tags saved in the bundle. Selecting a page calls pageBecomingShown on it, and pageShown
 * follows once the scroll settles to idle. Immersive flags are set again on resume and whenever
 * system UI visibility changes.
 */
package com.teldera.buslondon.library.onboarding.updates;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teldera.buslondon.R;

import analytics.AnalyticsTracker;

public class OnboardingUpdatesActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String ANALYTICS_SCREEN_NAME = "Onboarding_Updates_Screen";
    private static final String ANALYTICS_BACK_PRESSED = "Onboarding_Updates_Back_Pressed";

    private boolean isPageChanged;
    private int pageChangedPosition;
    private OnboardingUpdatesFragment[] pages;
    private LinearLayout indicatorContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        setupImmersiveMode();

        // The length comes from the manager's screenTypes list and stays fixed for this activity,
        // because getCount returns it. The first getInstance call loads the config.
        pages = new OnboardingUpdatesFragment[OnboardingUpdatesManager.getInstance().screenTypes.size()];

        if (savedInstanceState != null) {
            // The saved array has one entry per slot. Slot i gets back a fragment only if the
            // fragment manager still holds one under that tag; other slots stay null until getItem
            // fills them.
            String[] tags = savedInstanceState.getStringArray("tags");
            for (int i = 0; i < tags.length; i++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags[i]);
                if (fragment != null)
                    pages[i] = (OnboardingUpdatesFragment) fragment;
            }
        }

        // One page per screen type; a page restored above is found by its tag, the others are
        // made here and stored in their slots.
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter puts the container's view id into each fragment tag, so a fixed id
        // lets restored fragments match the tags saved for their positions.
        pager.setId(R.id.onboarding_updates_pager);
        // With this behaviour only the page on screen is resumed, and the other pages stop at
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                OnboardingUpdatesManager manager = OnboardingUpdatesManager.getInstance();
                // The screen type at the position picks the page. The manager adds one WHATS_NEW
                // per config screen and then REMOVE_ADS last, so position i below the screen count
                // uses screens[i]. With three screens and no purchase, positions 0 to 2 show
                // what's new and position 3 shows remove ads.
                pages[position] = manager.screenTypes.get(position) == OnboardingUpdatesManager.ScreenType.REMOVE_ADS
                        ? new OnboardingUpdatesRemoveAdsFragment()
                        : OnboardingUpdatesWhatsNewFragment.newInstance(manager.screens.optJSONObject(position));
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // The activity's own callbacks below turn pager events into the two page callbacks.
        pager.addOnPageChangeListener(this);
        ((ViewGroup) findViewById(R.id.container)).addView(pager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (pages != null) {
            // A slot the adapter never created leaves its tag entry null.
            String[] tags = new String[pages.length];
            for (int i = 0; i < pages.length; i++) {
                if (pages[i] != null) {
                    tags[i] = pages[i].getTag();
                }
            }
            outState.putStringArray("tags", tags);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the activity can bring the bars back, so the flags are set again here.
        hideBars();
    }

    /**
     * Any change to system UI visibility, such as the user swiping the bars in, leads straight
     * back to hideBars.
     */
    private void setupImmersiveMode() {
        // Fullscreen
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideBars();
            }
        });
    }

    public void hideBars() {
        // OR-ing into the current flags keeps any flags already set. The LAYOUT flags let content
        // sit behind the bars, the next two hide them, and IMMERSIVE_STICKY lets a swipe show them
        // only briefly.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // pageShown waits until the scroll comes to rest, so the selected position is kept for
        // onPageScrollStateChanged.
        isPageChanged = true;
        pageChangedPosition = position;

        pages[position].pageBecomingShown();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // It runs once for each selection. A swipe from 0 to 1 calls pages[1].pageBecomingShown,
        // and when the pager is idle it calls pages[1].pageShown. Clearing the flag means later
        // idle states with no new selection do nothing.
        if (isPageChanged && state == ViewPager.SCROLL_STATE_IDLE) {
            pages[pageChangedPosition].pageShown();
            isPageChanged = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Going back ends the activity without the version write that closeOnboarding does in the
        // remove ads page.
        super.onBackPressed();

        AnalyticsTracker.trackEvent(ANALYTICS_BACK_PRESSED);
    }
}
