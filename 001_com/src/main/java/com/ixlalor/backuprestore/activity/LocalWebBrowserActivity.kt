/*
 * Shows a privacy policy page in a WebView that is built in code and added to the layout's
 * container view. The page comes from one of three sources, chosen once in onCreate from device
 * support and network state. System insets are split between the two views: the top inset pads the
 * container and the bottom inset pads the WebView. onDestroy detaches the WebView and then
 * destroys it.
 */
package com.ixlalor.backuprestore.activity

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.oplus.backuprestore.brand.base.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.common.utils.ThemeUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

class LocalWebBrowserActivity : BaseStatusBarActivity() {
    companion object {
        private const val PRIVACY_POLICY_URL = "https://www.vendor.example/global/legal/privacy-policy"
        private const val DEFAULT_PADDING = 20
    }

    private var webView: WebView? = null
    private var container: FrameLayout? = null
    /**
     * Evaluated only on first access, so the network state seen when the page is chosen stays
     * fixed for this activity instance, even if connectivity changes later.
     */
    private val networkAvailableLazy by lazy { isNetworkAvailable() }

    override fun applyInsetsPadding(top: Int, bottom: Int) {
        updateTopPadding(top)
        updateBottomPadding(bottom)
    }

    private fun updateTopPadding(padding: Int) {
        findViewById<ViewGroup>(R.id.container_layout)?.apply {
            setPadding(paddingLeft, padding, paddingRight, paddingBottom)
        }
    }

    /**
     * Does nothing while webView is still null, that is, before setupWebView has run. Turning off
     * clipToPadding lets content draw into the bottom padding area as it scrolls, instead of being
     * cut off at the padding edge.
     */
    private fun updateBottomPadding(padding: Int) {
        webView?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, padding)
            setClipToPadding(false)
        }
    }

    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // No active network, or a network reported as unavailable, both count as offline.
        return networkInfo?.isAvailable ?: false
    }

    private fun setupWebView() {
        container = findViewById(R.id.container_layout)
        webView = WebView(this)
        // Online support with a network loads the remote URL. Online support without a network
        // falls back to op_privacy_policy_path. Without online support, op_privacy_policy_path_h2
        // is used whatever the network state.
        var url = if (DeviceUtilCompat.Companion.getInstance().supportsOnlinePrivacyPolicy()) {
            if (isNetworkAvailableCached()) {
                PRIVACY_POLICY_URL
            } else {
                getString(R.string.op_privacy_policy_path)
            }
        } else {
            getString(R.string.op_privacy_policy_path_h2)
        }
        webView?.apply {
            webViewClient = WebViewClient()
            loadUrl(url)
            // Color 0 is fully transparent, so the activity background shows behind the page.
            setBackgroundColor(0)
            isHorizontalScrollBarEnabled = false
        }
        webView?.settings?.apply {
            javaScriptEnabled = true
            allowFileAccess = false
            domStorageEnabled = true
            allowContentAccess = false
        }
        container?.addView(webView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.op_local_web_browser_activity_layout)
        setupWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from the container before it is stopped and destroyed.
        container?.removeAllViews()
        webView?.apply {
            clearView()
            stopLoading()
            removeAllViews()
            destroy()
        }
    }

    override val screenName: String get() = title.toString()

    override val navigationState: NavigationState get() {
        return if (ThemeUtils.isTransparentNavigationEnabled()) {
            NavigationState.TRANSPARENT
        } else {
            NavigationState.NORMAL
        }
    }

    fun getCustomLayoutResId(): Int = 0

    private fun isNetworkAvailableCached() = networkAvailableLazy
}
