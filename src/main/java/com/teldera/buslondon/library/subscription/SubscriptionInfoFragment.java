/*
 * Builds one carousel page from a FeatureItem. Items with a positive drawable id get this image
 * page, with the resource ids and the pager height stored in its arguments. Any other item is
 * delegated to SubscriptionInfoTitleFragment. When the view is created, the height is converted to
 * dp to choose between the compact and the regular layout.
 */
package com.teldera.buslondon.library.subscription;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teldera.buslondon.R;

import feature.FeatureItem;

// generic fragment, only see this when it appears in a pager
public class SubscriptionInfoFragment extends Fragment {
    private static final String TAG = "SubscriptionInfoFragment";

    public static Fragment newInstance(FeatureItem item, int height) {
        Fragment fragment;
        // A drawable id of 0 or below means the item has no image, so the title-only page is used.
        if(item.drawable > 0) {
            Bundle args = new Bundle();
            args.putInt("drawable", item.drawable);
            args.putInt("title", item.title);
            args.putInt("text", item.text);
            args.putInt("height", height);
            fragment = new SubscriptionInfoFragment();
            fragment.setArguments(args);
        } else {
            fragment = SubscriptionInfoTitleFragment.newInstance(item, height);
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getArguments is dereferenced directly, so this fragment only works when it was built
        // through newInstance.
        int height = getArguments().getInt("height");
        // height is in pixels but the thresholds are in density independent
        // pixels so we are dividing the height by the screen density
        float densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Example: a height of 300 px at 480 dpi gives 300 / (480 / 160) = 100 dp, so the compact
        // layout is used. A height of 0 from an unmeasured pager gives 0 dp, which falls through
        // to the regular layout.
        int dp = (int) (height / (densityDpi / DisplayMetrics.DENSITY_DEFAULT));

        View view;
        // for very small screens
        if (dp < 160 && dp > 0) {
            view = inflater.inflate(R.layout.subscription_info_compact,
                    container, false);
        } else {
            view = inflater.inflate(R.layout.subscription_info,
                    container, false);
        }

        Log.d(TAG, "onCreateView"
                + " height ["+ view.getHeight() + "]"
                + " dp[" + dp + "]");

        String title = getString(getArguments().getInt("title"));
        String text = getString(getArguments().getInt("text"));

        TextView infoTitle = view.findViewById(R.id.subscription_info_title);
        TextView infoText = view.findViewById(R.id.subscription_info_text);
        ImageView infoImage = view.findViewById(R.id.subscription_info_image);
        infoTitle.setText(title);
        infoText.setText(text);
        infoImage.setImageResource(getArguments().getInt("drawable"));
        // The title doubles as the image's accessibility description.
        infoImage.setContentDescription(title);

        return view;
    }
}
