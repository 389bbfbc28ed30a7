/*
 * Shows a web page with JavaScript on, wrapped in a pull-to-refresh layout. It loads the caller's
 * URL when the network is up and a fallback URL otherwise. A scroll listener keeps pull-to-refresh
 * enabled only while the page is at its top, and the page-finished callback stops the spinner that
 * onRefresh starts. The listener is attached in onCreate, removed in onStop and attached again in
 * onRestart, so it is registered only while the screen is started.
 */
package com.teldera.buslondon.library.customtabs;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldera.buslondon.R;
import app.utils.AppUtils;

public class WebviewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private WebView webView;
    /**
     * Primary page, loaded when AppUtils reports a network connection.
     */
    String url;
    private SwipeRefreshLayout refreshLayout;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Page loaded instead of url when there is no connection.
     */
    String fallbackUrl;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_webview );

        refreshLayout = (SwipeRefreshLayout) findViewById( R.id.webview_refresh_layout );
        refreshLayout.setOnRefreshListener( this );

        refreshLayout.getViewTreeObserver().addOnScrollChangedListener( scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Refresh is allowed only at scroll position 0; when the page is scrolled down, a
                // downward swipe has to scroll the page back up instead of triggering a reload.
                if( webView.getScrollY() == 0 ) {
                    refreshLayout.setEnabled( true );
                } else {
                    refreshLayout.setEnabled( false );
                }
            }
        } );

        // retrieve values from callers bundle
        this.url = getIntent().getStringExtra( "extra.url" );
        String title = getIntent().getStringExtra( "extra.title" );
        this.fallbackUrl = getIntent().getStringExtra( "extra.fallback" );

        // find webview and set properties
        this.webView = (WebView) findViewById( R.id.webview );
        this.webView.setWebViewClient( new WebViewClient() );
        this.webView.getSettings().setJavaScriptEnabled( true );
        setTitle( title );

        // This client replaces the one set above, and its only job is to end the refresh animation
        // once a load completes.
        this.webView.setWebViewClient( new WebViewClient() {

            public void onPageFinished( WebView view, String url ) {
                refreshLayout.setRefreshing( false );
            }

        } );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.bringToFront();
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        // Initial load; the refresh spinner is not started here, only by a user pull.
        loadPage();
    }

    @Override
    public void onRefresh() {
        // Cleared again by onPageFinished in the WebViewClient.
        refreshLayout.setRefreshing( true );
        loadPage();
    }

    private void loadPage() {
        // Checked on every load, so a refresh after reconnecting switches from the fallback page
        // to the real URL.
        if( AppUtils.isNetworkConnected() ) {
            webView.loadUrl( url );
        } else {
            webView.loadUrl( fallbackUrl );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean returnBoolean;

        switch( item.getItemId() ) {
            case android.R.id.home:
                // The up arrow closes the screen directly and skips the WebView history that the
                // back key walks.
                finish();
                returnBoolean = true;
                break;

            default:
                returnBoolean = super.onOptionsItemSelected( item );
                break;
        }
        return returnBoolean;
    }

    @Override
    public boolean onKeyDown( int keyCode, final KeyEvent event ) {
        boolean returnBoolean;

        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch( keyCode ) {
                case KeyEvent.KEYCODE_BACK:
                    // History comes first, then finish; key-up events and other keys fall through
                    // to the default handling.
                    if( this.webView.canGoBack() ) {
                        this.webView.goBack();
                    } else {
                        finish();
                    }
                    returnBoolean = true;
                    break;

                default:
                    returnBoolean = super.onKeyDown( keyCode, event );
                    break;
            }
        } else {
            returnBoolean = super.onKeyDown( keyCode, event );
        }

        return returnBoolean;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart always follows onStop, so this restores the listener removed there without
        // adding it twice.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener( scrollListener );
    }

    @Override
    public void onStop() {
        if( refreshLayout != null )
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener( scrollListener );
        super.onStop();
    }

}
