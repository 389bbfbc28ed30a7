/*
 * Lets the user choose light, dark or follow-system night mode with radio buttons and applies the
 * choice at once. The choice is kept in a private preferences file whose name doubles as the key.
 * onCreateView reads the stored mode to check the matching button before it adds the change
 * listener, so the first check does not save again. The interstitial callbacks only write debug
 * logs.
 */
package com.teldera.buslondon.library.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;

import ads.interstitial.InterstitialController;
import ads.interstitial.InterstitialListener;

import app.utils.AppLog;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

import analytics.AnalyticsTracker;

public class ThemeFragment extends BaseFragment implements InterstitialListener {

    private static final String TAG = "ThemeFragment";
    /**
     * Used as both the preferences file name and the key within it.
     */
    private static final String THEME_PREF_NAME = "AppTheme";

    private static final String ANALYTICS_SCREEN_NAME = "Theme Screen";

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_theme);
    }

    public ThemeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_theme, container, false);

        final RadioGroup themeRadioGroup = view.findViewById(R.id.theme_radio_group);
        final RadioButton lightThemeRadio = view.findViewById(R.id.light_theme_radio_button);
        final RadioButton darkThemeRadio = view.findViewById(R.id.dark_theme_radio_button);
        final RadioButton systemThemeRadio = view.findViewById(R.id.system_theme_radio_button);

        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences preferences = BusLondonApplication.getAppContext().getSharedPreferences(THEME_PREF_NAME, Context.MODE_PRIVATE);
        // With nothing saved yet, light mode is assumed.
        int theme = preferences.getInt(THEME_PREF_NAME, AppCompatDelegate.MODE_NIGHT_NO);

        // Any stored value other than the three modes leaves every button unchecked.
        switch (theme) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                lightThemeRadio.toggle();
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                darkThemeRadio.toggle();
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                systemThemeRadio.toggle();
        }

        // Attached after the first check, so showing the saved mode does not trigger a save.
        themeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Stays light if no button reports checked.
            int newTheme = AppCompatDelegate.MODE_NIGHT_NO;

            if (lightThemeRadio.isChecked()) {
                newTheme = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (darkThemeRadio.isChecked()) {
                newTheme = AppCompatDelegate.MODE_NIGHT_YES;
            } else if (systemThemeRadio.isChecked()) {
                newTheme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            }

            saveTheme(newTheme);
        });

        return view;
    }

    /**
     * apply writes in the background, and setDefaultNightMode switches the app's mode at once,
     * which can recreate running activities.
     */
    private void saveTheme(int theme) {
        SharedPreferences preferences = BusLondonApplication.getAppContext().getSharedPreferences(THEME_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(THEME_PREF_NAME, theme);
        editor.apply();

        AppCompatDelegate.setDefaultNightMode(theme);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a screen view on every resume.
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }

    /**
     * The up arrow behaves like back and the press is marked handled.
     */
    @Override
    public boolean handleHomeButton() {
        getHomeActivity().onBackPressed();
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * These callbacks only log; none changes the screen.
     */
    @Override
    public void onInterstitialShown(Context context) {
        AppLog.debug("TAG", "onInterstitialShown");
    }

    @Override
    public void onInterstitialDismissed(Context context) {
        AppLog.debug("TAG", "onInterstitialDismissed");
    }

    @Override
    public void onInterstitialFailed(InterstitialController.Callback callback) {
        AppLog.debug("TAG", "onInterstitialFailed");
    }

    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Theme";
}
