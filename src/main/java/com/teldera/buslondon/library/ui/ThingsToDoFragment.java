/*
 * Shows a web page whose address and title come from remote config, with a progress bar and a
 * no-connection view. onCreateView finds the three views, then refreshWebView starts loading the
 * address and installs a client. The client hides the progress bar when a page finishes, keeps
 * followed links inside the view, and swaps to the no-connection view when the main page fails.
 * Back walks the page history before leaving the screen.
 */
package com.teldera.buslondon.library.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldera.buslondon.R;

import config.RemoteConfig;

import analytics.AnalyticsTracker;

public class ThingsToDoFragment extends BaseFragment {

    public static final String TAG = "ThingsToDoFragment";
    public static ThingsToDoFragment newInstance() {
        return new ThingsToDoFragment();
    }

    private WebView webView;
    private TextView webViewNoConnection;
    private ProgressBar mProgressBar;

    /**
     * Reads the address from remote config, loads it, turns on wide viewport and JavaScript, and
     * installs the client.
     */
    private void refreshWebView() {
        String website = RemoteConfig.getInstance().getString("travel_guide_link");
        website = RemoteConfig.getInstance().getString("travel_guide_link");

        webView.loadUrl(website);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on the first finished page; nothing in this class shows it again.
                mProgressBar.setVisibility(View.GONE);

            }

            // Each followed link loads in this view; returning true tells the WebView the app
            // handled it. The visibility reset brings the page back after an earlier error.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                view.loadUrl(request.getUrl() + "");
                webView.setVisibility(View.VISIBLE);
                webViewNoConnection.setVisibility(View.GONE);
                return true;
            }
            @Override

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed main page swaps the page for the no-connection view.
                super.onReceivedError(view, request, error);
                // Errors for images, scripts or frames are ignored so one failed resource does not
                // hide the page.
                if (!request.isForMainFrame()) {
                    return;
                }
                webView.setVisibility(View.GONE);
                webViewNoConnection.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Steps back through the page history first and leaves the screen only when there is none.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public String getTitle() {
        // The title comes from remote config, so it can change without an app update.
        return RemoteConfig.getInstance().getString("travel_guide_title");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared so this screen shows no action items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mProgressBar = view.findViewById(R.id.webview_progress);
        webViewNoConnection = view.findViewById(R.id.webview_no_connection_layout);
        // Hidden until a main-page error.
        webViewNoConnection.setVisibility(View.GONE);
        webView = view.findViewById(R.id.generic_webview);
        // Runs after all three views are found, since the client uses them.
        refreshWebView();

        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

    @Override
    public boolean handleHomeButton() {
        getHomeActivity().onBackPressed();
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a screen view on every resume.
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }

    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Things To Do";
}
