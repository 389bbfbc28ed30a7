package com.teldera.buslondon.library.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teldera.buslondon.library.HomeActivity;

/**
 * Base of every screen HomeActivity pushes into its container. HomeActivity finds a screen by
 * getFragmentTag, asks the top one about back and home presses, and calls resumeFromBackStack when
 * a pop brings it back on top. The screen's title goes to HomeActivity's toolbar when it resumes.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getFragmentTag();

    public String getTitle() {
        return null;
    }

    /**
     * @return true when the screen handled the toolbar's home button itself.
     */
    public boolean handleHomeButton() {
        return false;
    }

    /**
     * @return true when the screen consumed the back press; false lets HomeActivity pop it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void resumeFromBackStack() {
        showTitle();
    }

    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // every screen builds its own toolbar menu in onCreateOptionsMenu
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle();
    }

    private void showTitle() {
        if (getActivity() instanceof HomeActivity && isAdded()) {
            getHomeActivity().setTitleFromFragment(getTitle());
        }
    }
}
