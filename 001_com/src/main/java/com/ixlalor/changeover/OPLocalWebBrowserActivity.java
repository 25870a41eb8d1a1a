/*
 * Shows the privacy policy in a WebView created in code. onCreate picks one of two policy address
 * string resources by CheckUtils.isH2(), and initWebView creates the view, loads that address,
 * applies its settings and adds it to the container.
 */
package com.ixlalor.changeover;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixlalor.backuprestore.R;
import com.ixlalor.oneplus.utils.CheckUtils;

public class OPLocalWebBrowserActivity extends BaseActivity {
    public String url;
    public FrameLayout webContainer;
    public WebView webView;

    public final void loadPage(String url) {
        // A null or empty address leaves the view blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.webView.loadUrl(url);
    }

    public final void initWebView() {
        this.webContainer = findViewById(R.id.web_view_container);
        this.webView = new WebView(this);
        this.loadPage(this.url);
        WebSettings localWebSettings = this.webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setBuiltInZoomControls(true);
        localWebSettings.setDisplayZoomControls(true);
        this.webContainer.addView(this.webView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView so the layout inflates with
        // this theme. It applies only below API 23.
        if (Build.VERSION.SDK_INT < 23) {
            setTheme(R.style.Lollipop_UI);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_web_browser_activity_layout);
        if (getActionBar() != null) {
            getActionBar().setTitle(getString(R.string.op_user_privacy_policy));
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (CheckUtils.isH2()) {
            url = getString(R.string.op_privacy_policy_path_h2);
        } else {
            url = getString(R.string.op_privacy_policy_path);
        }
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before it is stopped, emptied and destroyed.
        this.webContainer.removeAllViews();
        if (this.webView != null) {
            this.webView.clearView();
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
