/*
 * Shows a single web page in a WebView inside a toolbar layout, configured from the launching
 * intent's extras. setupWebView builds the WebView only once and keeps it in a field. Later calls,
 * such as after a configuration change, inflate a fresh layout and re-attach that same WebView
 * without reloading the page. A spinner stays up until the WebViewClient reports that the page
 * finished or failed. The back key walks the page history before it closes the screen, and resume
 * and pause bracket an analytics screen session under analyticsName.
 */
package com.teldera.buslondon.library;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import analytics.AnalyticsTracker;

import com.teldera.buslondon.R;

@SuppressLint("SetJavaScriptEnabled")
public class GenericWebViewActivity extends AppCompatActivity {

    /**
     * Created once and reused across configuration changes; null means setupWebView has not built
     * it yet.
     */
    private WebView webView = null;
    private FrameLayout webViewHolder;
    protected Toolbar toolbar;
    /**
     * Screen name reported to analytics; replaced by the "analytics" extra when the caller
     * supplies one.
     */
    private String analyticsName ="Generic WebView Screen";
    private String url;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Inflated anew on every call, so the views looked up below belong to the current layout,
        // and the WebView must be detached from the old holder before this runs again.
        setContentView( R.layout.simplewebview_activity_layout );

        toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.bringToFront();
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        webViewHolder = (FrameLayout) findViewById( R.id.myWebViewHolder );
        // Only the first call creates, configures and loads the WebView; later calls go straight
        // to re-attaching it, which keeps the loaded page and its history.
        if( webView == null ) {
            final ProgressBar progress = (ProgressBar) findViewById( R.id.myProgressBar );
            webView = new WebView( this );
            boolean jsEnabled = false, zoomEnAbled = false, zoomControls = false;
            String title;
            Bundle bundle = getIntent().getExtras(); //get data from caller
            // Without extras the URL stays null and JavaScript, zoom and zoom controls stay off; a
            // missing boolean extra also reads as false.
            if( bundle != null ) {
                analyticsName = bundle.getString( "analytics", analyticsName );
                url = bundle.getString( "url" );
                title = bundle.getString( "title" );
                setTitle( title );
                jsEnabled = bundle.getBoolean( "js_enabled" );
                zoomEnAbled = bundle.getBoolean( "zoom_enabled" );
                zoomControls = bundle.getBoolean( "zoom_controls" );
            }
            webView.getSettings().setJavaScriptEnabled( jsEnabled );
            webView.getSettings().setSupportZoom( zoomEnAbled );
            webView.getSettings().setBuiltInZoomControls( zoomControls );

            webView.setWebViewClient( new WebViewClient() {

                // Both the finish and the error callback reveal the WebView and hide the spinner,
                // so either outcome of a load ends the waiting state.
                public void onPageFinished( WebView view, String url ) {
                    webView.setVisibility( View.VISIBLE );
                    progress.setVisibility( View.GONE );
                    super.onPageFinished( view, url );
                }

                public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
                    webView.setVisibility( View.VISIBLE );
                    progress.setVisibility( View.GONE );
                    // The error path also warns the user with a long toast while still showing
                    // whatever the WebView rendered.
                    Toast toast = Toast.makeText( GenericWebViewActivity.this, getString( R.string.webview_load_failed ), Toast.LENGTH_LONG );
                    toast.show();
                    super.onReceivedError( view, errorCode, description, failingUrl );
                }

            } );
            webView.loadUrl( url );
            // Hidden until one of the callbacks above fires, with the spinner shown in the
            // meantime.
            webView.setVisibility( View.GONE );
            progress.setVisibility( View.VISIBLE );
        }
        // Runs on every call, so the WebView must not still belong to another parent;
        // onConfigurationChanged removes it first.
        webViewHolder.addView( webView );
    }

    @Override
    public void onConfigurationChanged( final Configuration newConfig ) {
        // Detached before the layout is replaced, because a view can have only one parent and
        // addView in setupWebView would otherwise fail.
        if( webView != null ) {
            webViewHolder.removeView( webView );
        }
        super.onConfigurationChanged( newConfig );
        setupWebView();
    }

    @Override
    protected void onRestoreInstanceState( final Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        // Feeds the history saved in onSaveInstanceState back into the existing WebView.
        webView.restoreState( savedInstanceState );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        webView.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endScreen in onPause under the same name, so each visible period counts as
        // one analytics session.
        AnalyticsTracker.startScreen( analyticsName, true );
        AnalyticsTracker.logScreenName( "GenericWebViewActivity" );
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.endScreen(analyticsName);
        super.onPause();
    }

    @Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
        // Back steps through the page history first and closes the activity only when there is
        // nothing to go back to; the key is consumed either way.
        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if( this.webView.canGoBack() ) {
                        this.webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result = true;
        switch( item.getItemId() ) {
            case android.R.id.home:
                // The toolbar up arrow acts like the system back action instead of closing the
                // screen directly.
                onBackPressed();
                return true;
            default:
                result = super.onOptionsItemSelected( item );
                break;
        }
        return result;
    }
}
