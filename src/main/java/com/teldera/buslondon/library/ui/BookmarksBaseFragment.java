/*
 * Hosts two child pages, favourites and home stop, switched by a two-tab TabLayout and swapped
 * into the bookmarks container through the child fragment manager. currentPage tracks the page
 * shown last. Back presses and back-stack resumes from HomeActivity are forwarded to it.
 */
package com.teldera.buslondon.library.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.teldera.buslondon.R;

/**
 * The Bookmarks tab: saved stops, routes and journeys (FavouritesFragment) and the home stop
 * (HomeStopFragment), one at a time under a tab bar.
 */
public class BookmarksBaseFragment extends BaseFragment {

    public static final String TAG = "BookmarksBaseFragment";

    private BaseFragment currentPage;

    public static BookmarksBaseFragment newInstance() {
        return new BookmarksBaseFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_bookmarks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        TabLayout tabs = view.findViewById(R.id.bookmarks_tabs);
        // Tab order must match showPage: position 0 is favourites, any other position is home
        // stop.
        tabs.addTab(tabs.newTab().setText(R.string.title_bookmarks));
        tabs.addTab(tabs.newTab().setText(R.string.home_stop_tab));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is already selected when it is added, before the listener is attached, so
        // the first page is loaded here directly.
        showPage(0);
        return view;
    }

    private void showPage(int position) {
        if (position == 0) {
            // A new page is created on every switch, so no page state survives a change of tab.
            FavouritesFragment favourites = FavouritesFragment.newInstance();
            favourites.setParent(this);
            currentPage = favourites;
        } else {
            HomeStopFragment homeStop = HomeStopFragment.newInstance();
            homeStop.setParent(this);
            currentPage = homeStop;
        }
        // replace() without addToBackStack, so switching tabs never adds back-stack entries.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bookmarks_container, currentPage, currentPage.getFragmentTag())
                .commit();
    }

    @Override
    public boolean onBackPressed() {
        // With no page yet, the press is not consumed and HomeActivity pops this screen.
        return currentPage != null && currentPage.onBackPressed();
    }

    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();
        // The page may not be attached yet because commit() runs asynchronously.
        if (currentPage != null && currentPage.isAdded()) {
            currentPage.resumeFromBackStack();
        }
    }
}
