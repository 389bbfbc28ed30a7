/*
 * Shows the web page named by the oyster_url string resource in a WebView on its own tab.
 * refreshWebView loads the page, enables wide viewport and JavaScript, and sets a client that
 * keeps links in place. A failed main-frame load hides the page and shows a no-connection view,
 * and a later link navigation shows the page again. Back walks web history, then switches the home
 * activity to the nearby tab.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldera.buslondon.R;

import analytics.AnalyticsTracker;

public class OysterWebViewFragment extends BaseFragment {

    public static final String TAG = "OysterWebviewFragment";
    private WebView webView;
    private TextView webViewNoConnection;
    private ProgressBar mProgressBar;
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Balance";


    public static OysterWebViewFragment newInstance() {
        return new OysterWebViewFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_oyster);
    }

    @Override
    public boolean onBackPressed() {
        // Back first steps through web history and consumes the event while there is history.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        if (getHomeActivity() != null) {
            getHomeActivity().setActiveTab(R.id.action_nearby);
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        mProgressBar = v.findViewById(R.id.webview_progress);
        webViewNoConnection = v.findViewById(R.id.webview_no_connection_layout);
        // Starts hidden; only a main-frame error in refreshWebView makes it visible.
        webViewNoConnection.setVisibility(View.GONE);
        webView = v.findViewById(R.id.generic_webview);
        // Must come after the WebView lookup, since refreshWebView uses webView directly.
        refreshWebView();

        // No up arrow on this screen.
        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        return v;
    }

    private void refreshWebView() {
        //set webview url
        webView.loadUrl(getString(R.string.oyster_url));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images or scripts are ignored; only the main document's failure
                // switches views.
                if (!request.isForMainFrame()) {
                    return;
                }
                // Swaps the page and spinner for the no-connection view.
                webView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                webViewNoConnection.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads the link in this WebView and returns true, so no other app opens it.
                // Restoring visibility undoes an earlier error, and the spinner stays hidden
                // during these loads.
                view.loadUrl(String.valueOf(request.getUrl()));
                webView.setVisibility(View.VISIBLE);
                webViewNoConnection.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to this tab counts as a new screen view.
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }
}
