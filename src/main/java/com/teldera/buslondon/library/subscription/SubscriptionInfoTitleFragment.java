/*
 * Builds a text-only carousel page from the title and text resource ids of a FeatureItem. The
 * height is stored in the arguments like the image page's, but this class never reads it. On
 * screens with a density of 1 or lower, the padding of both text views is removed.
 */
package com.teldera.buslondon.library.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teldera.buslondon.R;

import feature.FeatureItem;

// generic fragment, only see this when it appears in a pager
public class SubscriptionInfoTitleFragment extends Fragment {
    private static final String TAG = "SubscriptionInfoTitleFragment";

    public static Fragment newInstance(FeatureItem item, int height) {
        // a drawable <= 0 selects this fragment
        Bundle args = new Bundle();

        args.putInt("title", item.title);
        args.putInt("text", item.text);
        args.putInt("height", height);
        Fragment fragment = new SubscriptionInfoTitleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_info_title,
                container, false);
        Log.d(TAG, "onCreateView");
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        String title = getString(getArguments().getInt("title"));
        String text = getString(getArguments().getInt("text"));

        TextView infoTitle = view.findViewById(R.id.subscription_info_title);
        TextView infoText = view.findViewById(R.id.subscription_info_text);
        infoTitle.setText(title);
        infoText.setText(text);

        // A density of 1 means one pixel per dp, the baseline 160 dpi, so this covers baseline and
        // lower-density screens.
        if (getResources().getDisplayMetrics().density <= 1) {
            infoText.setPadding(0,0,0,0);
            infoTitle.setPadding(0,0,0,0);
        }

        return view;
    }
}
