/*
 * Builds a JavaScript-enabled WebView whose client shows a progress bar while a page loads and,
 * when it finishes, hides the bar and copies the page title into the action bar. The extra's URL
 * is loaded only on first creation. After recreation the view's saved state is restored from the
 * bundle instead, so the current page is not reloaded from the start. The WebView is destroyed and
 * cleared in onDestroy, and the methods that touch it afterwards check for null first.
 */
package com.dalrerix.fieldview.activity;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalrerix.fieldview.R;

/**
 * Shows the page whose address IntentFactory passes in the "url" extra (help, feedback, privacy
 * notice). Links open in the same view and back goes back through its history first. It can be
 * opened before anyone has logged in.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.web_view_progress);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                ActionBar actionBar = getActionBar();
                // A page without a title leaves the action bar title as it was.
                if (actionBar != null && !TextUtils.isEmpty(view.getTitle())) {
                    actionBar.setTitle(view.getTitle());
                }
            }
        });

        // Restoring state replaces loading the extra. A missing or empty URL on a fresh start
        // leaves the view blank.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            String url = getIntent().getStringExtra(EXTRA_URL);
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the field after destroy makes the null checks in onSaveInstanceState and
        // onBackPressed skip the released view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the first page canGoBack is false, so back falls through to the default and closes
        // the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen at once, without walking back through the page history first.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTelemetryName() {
        return "WebViewActivity";
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
