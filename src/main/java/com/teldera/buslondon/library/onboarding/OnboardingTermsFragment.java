/*
 * Shows a web page with a titled toolbar and a close arrow, used for the terms and privacy links.
 * newInstance stores the title and URL as arguments, and onCreateView reads them, pads the toolbar
 * below the status area and loads the URL with JavaScript enabled. Closing, either by the arrow or
 * after a main-frame load error, pops the back stack; this removes the page when it was added with
 * addToBackStack, as the privacy screen does.
 */
package com.teldera.buslondon.library.onboarding;

import app.utils.AppLog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.teldera.buslondon.R;

public class OnboardingTermsFragment extends Fragment {
    private static final String TAG = OnboardingTermsFragment.class.getSimpleName();

    private static final String BUNDLE_URL = "url";
    private static final String BUNDLE_TITLE = "title";

    private Toolbar toolbar;

    /**
     * Arguments outlive fragment recreation, so onCreateView reads title and URL from them rather
     * than from fields.
     */
    public static OnboardingTermsFragment newInstance(String title, String url) {
        OnboardingTermsFragment fragment = new OnboardingTermsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The toolbar's navigation click, as the shared click listener (app.location.OnboardingClickListener) calls it. */
    public static void onNavigationClick(OnboardingTermsFragment fragment, View v) {
        fragment.onNavigationClick(v);
    }

    private void onNavigationClick(View v) {
        pop();
    }

    /**
     * Pops only while the activity is resumed; popBackStackImmediate runs the pop synchronously
     * instead of scheduling it.
     */
    private void pop() {
        if (getActivity() == null || !getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            AppLog.warning(TAG, "activity not available");
            return;
        }
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * The top of the window's visible frame is the area taken above the content, so a frame top of
     * 63 px gives 63 px of toolbar top padding. This needs an attached activity.
     */
    private void setToolbarPadding() {

        final Rect visibleFrame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        toolbar.setPadding(0, visibleFrame.top, 0, 0);
    }

    // ---
    // LIFECYCLE METHODS

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.onboarding_terms_fragment, container, false);

        toolbar = v.findViewById(R.id.onboarding_url_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_down_ondark);
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setToolbarPadding();

        // Arguments are assumed present; newInstance always sets both keys.
        String url = getArguments().getString(BUNDLE_URL);
        AppLog.info(TAG, "webview url = " + url);

        String title = getArguments().getString(BUNDLE_TITLE);
        toolbar.setTitle(title);
        AppLog.info(TAG, "webview title = " + title);

        WebView myWebView = v.findViewById(R.id.about_url_webview);
        // The page is configured and loaded whenever the fragment is attached to an activity.
        if (getActivity() != null) {
            myWebView.getSettings().setJavaScriptEnabled(true);
            // Only the request-based error callback acts; the older overload just calls super.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // This callback also fires for failing subresources, so only a main-frame error
                    // other than ERROR_UNKNOWN shows a toast and closes the page.
                    if (getActivity() == null || !request.isForMainFrame()) {
                        // do nothing
                    } else if (error.getErrorCode() == WebViewClient.ERROR_UNKNOWN) {
                        // do nothing
                    } else {
                        // The toast explains the failure, then the page closes itself.
                        Toast.makeText(getActivity(), R.string.failed_to_load_webview, Toast.LENGTH_SHORT).show();
                        pop();
                    }
                }
            });
            myWebView.loadUrl(url);
        }
        return v;
    }

}
