/*
 * Shows the web page behind a notification. newInstance stores the title and link in arguments,
 * and onCreateView loads the link in a WebView with JavaScript on. Every link followed stays in
 * the same WebView. If the main document fails to load, a bundled offline page takes its place.
 * Swipe to refresh reloads the original link, and back walks the web history before returning to
 * the nearby tab.
 */
package com.teldera.buslondon.library.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldera.buslondon.R;

public class NotificationUrlFragment extends BaseFragment {

    public static final String TAG = NotificationUrlFragment.class.getName();
    private static final String BUNDLE_LINK = "notificationLink";
    private static final String BUNDLE_TITLE = "notificationTitle";
    private static final String FALLBACK_URL = "file:///android_asset/NoInternetConnection.html";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Empty defaults remain when the fragment has no arguments; getTitle then returns an empty
     * string.
     */
    private String mainUrl = "";
    private String fragmentTitle = "";

    private SwipeRefreshLayout refreshLayout;

    public static NotificationUrlFragment newInstance(String notificationTitle, String notificationLink) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, notificationTitle);
        args.putString(BUNDLE_LINK, notificationLink);

        NotificationUrlFragment notificationUrlFragment = new NotificationUrlFragment();
        notificationUrlFragment.setArguments(args);

        return notificationUrlFragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return fragmentTitle;
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through web history first and returns true to consume the event.
        // From the offline page, skip the failed entry behind it as well.
        boolean offline = FALLBACK_URL.equals(webView.getUrl());
        // Example: history A, failed B, offline page. Going back -2 lands on A. If the history is
        // only failed B and the offline page, -2 is not possible, so the screen itself is left.
        if (offline ? webView.canGoBackOrForward(-2) : webView.canGoBack()) {
            webView.goBackOrForward(offline ? -2 : -1);
            return true;
        }

        if (getHomeActivity() != null) {
            getHomeActivity().setActiveTab(R.id.action_nearby);
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super is not called, so the menu stays empty and only the up arrow remains.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_url, container, false);
        // Top padding equal to the toolbar's current height, so the content starts below the
        // toolbar.
        v.setPadding(v.getPaddingStart(), getHomeActivity().getToolbar().getHeight(), v.getPaddingEnd(), v.getPaddingBottom());

        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = v.findViewById(R.id.notification_url_progress);
        progressBar.setVisibility(View.VISIBLE);

        webView = v.findViewById(R.id.webview_notification_url);
        refreshLayout = v.findViewById(R.id.notification_url_swiperefresh);

        Bundle bundle = this.getArguments();
        // Without arguments, nothing is loaded and no WebViewClient is set.
        if (bundle != null && bundle.size() > 0) {
            fragmentTitle = bundle.getString(BUNDLE_TITLE, "");
            mainUrl = bundle.getString(BUNDLE_LINK, "");

            if (getActivity() != null) {
                getActivity().setTitle(fragmentTitle);
            }

            webView.loadUrl(mainUrl);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs for the offline page too, so both indicators stop after a failed load.
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors in images, scripts or frames are ignored; only a main document
                    // failure swaps in the offline page.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    webView.loadUrl(FALLBACK_URL);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads each link here and returns true, so the system does not hand it to
                    // another app.
                    view.loadUrl(url);

                    return true;
                }
            });
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always reloads the original link, not the current page, so after following links
                // a swipe returns to the start page.
                webView.loadUrl(mainUrl);
            }
        });

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back, including stepping through web history.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
