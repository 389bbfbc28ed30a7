/*
 * Shows the subscription terms page from a string resource in a WebView under a toolbar whose
 * navigation icon closes the screen. The toolbar is padded down by the top system window inset the
 * first time non-zero insets arrive. A main-frame load error other than ERROR_UNKNOWN shows a
 * toast and finishes the activity.
 */
package com.teldera.buslondon.library.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teldera.buslondon.R;

public class SubscriptionTermsActivity extends AppCompatActivity {

    private static final String TAG = SubscriptionTermsActivity.class.getSimpleName();
    /**
     * Assigned in onCreate before the insets listener is installed, because handleWindowInsets
     * pads it.
     */
    private Toolbar toolbar;

    // Pads the toolbar below the system bar once non-zero insets arrive, then stops listening
    private WindowInsets handleWindowInsets(View view, WindowInsets insets) {
        Log.d(TAG, "setOnApplyWindowInsetsListener ["+insets.getSystemWindowInsetTop()+"] ["+insets.getSystemWindowInsetBottom()+"]");
        // Either inset being non-zero counts as real insets, but only the top one is applied. For
        // example, top 63 and bottom 0 gives the toolbar a top padding of 63.
        if (insets.getSystemWindowInsetTop() != 0 || insets.getSystemWindowInsetBottom() != 0) {
            toolbar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            Log.d(TAG, "setOnApplyWindowInsetsListener set");
            toolbar.setOnApplyWindowInsetsListener(null);
        }

        // The insets are returned unchanged whether or not padding was applied.
        return insets;
    }

    /** The close click, as the shared click listener (app.location.OnboardingClickListener) calls it. */
    public static void onCloseClick(SubscriptionTermsActivity activity, View view) {
        activity.onCloseClicked(view);
    }

    private void onCloseClicked(View view) {
        // The activity finishes without setting a result.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.subscription_terms);

        toolbar = findViewById(R.id.sub_terms_toolbar);
        toolbar.setOnApplyWindowInsetsListener(this::handleWindowInsets);
        toolbar.setNavigationIcon(R.drawable.arrow_down_ondark);
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(this::onCloseClicked);

        // The page address comes from a string resource, so it can vary with resource
        // configuration.
        String tempUrl = getString(R.string.terms_url);
        Log.d(TAG, "webview url = " + tempUrl);

        String tempTitle = getString(R.string.terms_and_conditions);
        toolbar.setTitle(tempTitle);
        Log.d(TAG, "webview title = " + tempTitle);

        WebView webview = findViewById(R.id.sub_terms_webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // This overload also reports failed subresources, so only a main frame failure
                // other than ERROR_UNKNOWN shows the toast and closes the screen.
                if (request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_UNKNOWN) {
                    Toast.makeText(SubscriptionTermsActivity.this, R.string.failed_to_load_webview, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // The client is installed before loading so that errors from this first load reach
        // onReceivedError.
        webview.loadUrl(tempUrl);
    }
}
