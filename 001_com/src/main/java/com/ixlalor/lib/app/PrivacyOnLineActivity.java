/*
 * Shows the page named by the "url" intent extra in a WebView created in code and added to a
 * container. A loading layout stays visible until progress passes 20. onDestroy detaches and
 * destroys the WebView.
 */
package com.ixlalor.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import common.base.res.Ids;
import common.base.res.Layouts;
import common.base.res.Strings;
import common.base.ui.util.SystemUiUtils;

public class PrivacyOnLineActivity extends Activity {
    public FrameLayout mContainer;
    public RelativeLayout mLoadingLayout;
    /**
     * Null when the extra is missing; loadUrl then loads nothing.
     */
    public String mUrl;
    public WebView mWebView;

    public final void initWebView() {
        this.mContainer = (FrameLayout) findViewById(Ids.web_view_container);
        this.mLoadingLayout = (RelativeLayout) findViewById(Ids.loading_layout);
        // Created in code rather than inflated, so onDestroy can detach it from the container and
        // destroy it.
        this.mWebView = new WebView(this);
        this.mWebView.setWebViewClient(new WebViewClient());
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress runs 0 to 100: at 35 the loading layout is hidden, and at 15 it is
                // shown again if it had been hidden.
                if (i > 20) {
                    PrivacyOnLineActivity.this.mLoadingLayout.setVisibility(8);
                } else if (PrivacyOnLineActivity.this.mLoadingLayout.getVisibility() != 0) {
                    PrivacyOnLineActivity.this.mLoadingLayout.setVisibility(0);
                }
                super.onProgressChanged(webView, i);
            }
        });
        loadUrl(this.mUrl);
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        this.mContainer.addView(this.mWebView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(Layouts.web_browser_activity_layout);
        if (getActionBar() != null) {
            getActionBar().setTitle(getString(Strings.about_privacy_policy));
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.mUrl = intent.getStringExtra("url");
        }
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from the container before it is stopped and destroyed.
        this.mContainer.removeAllViews();
        WebView webView = this.mWebView;
        if (webView != null) {
            webView.clearView();
            this.mWebView.stopLoading();
            this.mWebView.removeAllViews();
            this.mWebView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, so the toolbar's up arrow acts as back.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUiUtils.apply(this);
    }

    public final void loadUrl(String str) {
        // A null or empty URL is skipped, leaving the page blank.
        if (!TextUtils.isEmpty(str)) {
            this.mWebView.loadUrl(str);
        }
    }
}
