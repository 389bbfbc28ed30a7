/*
 * Shows one what's new page: a line of text and, optionally, a drawable named in the config.
 * newInstance reads the screenText and screenImage strings from a config entry and stores them in
 * the fragment's arguments, so the system can recreate the fragment with the same content.
 * onCreateView turns the image name into a drawable id and sets both views. The two page callbacks
 * do nothing here.
 */
package com.teldera.buslondon.library.onboarding.updates;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.teldera.buslondon.R;

import org.json.JSONObject;

/**
 * Fragment to display information regarding what is new or has been updated in the app
 */
public class OnboardingUpdatesWhatsNewFragment extends OnboardingUpdatesFragment {

    private static final String WHATS_NEW_TEXT_BUNDLE = "whatsNewScreenText";
    private static final String WHATS_NEW_IMAGE_BUNDLE = "whatsNewScreenImage";

    private String whatsNewText;
    private int whatsNewImageLocation;


    public static OnboardingUpdatesWhatsNewFragment newInstance(JSONObject newScreen) {
        // A missing key gives optString's default instead of throwing.
        return newInstance(newScreen.optString("screenText"), newScreen.optString("screenImage"));
    }

    public static OnboardingUpdatesWhatsNewFragment newInstance(String screenText, String screenImage) {
        OnboardingUpdatesWhatsNewFragment fragment = new OnboardingUpdatesWhatsNewFragment();
        Bundle bundle = new Bundle();
        // Arguments are kept when the system recreates the fragment, while plain fields are not,
        // so the content lives here.
        bundle.putString(WHATS_NEW_TEXT_BUNDLE, screenText);
        bundle.putString(WHATS_NEW_IMAGE_BUNDLE, screenImage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_updates_whats_new, container, false);

        TextView currentPageText = rootView.findViewById(R.id.whats_new_text);
        ImageView imageView = rootView.findViewById(R.id.whats_new_image);

        if (getArguments() != null) {
            whatsNewText = getArguments().getString(WHATS_NEW_TEXT_BUNDLE);
            String iconName = getArguments().getString(WHATS_NEW_IMAGE_BUNDLE);
            // getIdentifier looks the name up among this package's drawables and returns 0 when
            // there is no match.
            whatsNewImageLocation = getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
        }

        currentPageText.setText(whatsNewText);
        // An id of 0 means no drawable was found, so the image from the layout stays as it is.
        if (whatsNewImageLocation != 0) {
            imageView.setImageDrawable(getContext().getDrawable(whatsNewImageLocation));
        }
        // At high density (240 dpi) or lower, the image view's background from the layout is
        // removed.
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            imageView.setBackground(null);
        }

        return rootView;
    }

    @Override
    public void pageBecomingShown() {
    }

    @Override
    public void pageShown() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
