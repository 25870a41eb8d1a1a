package com.oplus.backuprestore.common.utils

import android.content.res.Resources
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.R
import uiconfig.StatusBarDelegate

/**
 * Styles the new app's pages: the status bar after a theme change, the page's window background,
 * and its app bar (toolbar as the action bar, up button, room for the status bar).
 */
object ThemeUtils {

    private const val TAG = "ThemeUtils"

    /** The page sets up its bars itself. */
    const val STYLE_TYPE_NONE = 0

    /** The page's toolbar becomes its action bar (the default). */
    const val STYLE_TYPE_TOOLBAR = 1

    /** App bar mode flag: the toolbar title is centred. */
    const val APP_BAR_MODE_TITLE_CENTER = 1

    /** App bar mode flag: the app bar casts no shadow. */
    const val APP_BAR_MODE_FLAT = 2

    /** System navigation mode "gestures" (config_navBarInteractionMode). */
    private const val NAV_BAR_MODE_GESTURAL = 2

    /**
     * Re-applies the status bar style after a theme (night mode) change. The window belongs to the
     * activity, so a fragment's request goes through its activity when that is a host.
     */
    @JvmStatic
    fun applyTheme(activity: AppCompatActivity, host: StatusBarHost) {
        // The activity styles the window when it is a host, but the isChange flag still comes from
        // [host].
        val owner = activity as? StatusBarHost ?: host
        owner.applyStatusBarStyle(host.isStatusBarChanged())
    }

    /**
     * Applies the page style [styleType] once the activity's content is set: its window background
     * and, for [STYLE_TYPE_TOOLBAR], its app bar.
     */
    @JvmStatic
    fun applyStyleType(activity: AppCompatActivity, styleType: Int, delegate: StatusBarDelegate) {
        val host = delegate as? StatusBarHost
        // A null drawable, or a delegate that is not a host, keeps the theme's background.
        host?.backgroundDrawable?.let { activity.window.setBackgroundDrawable(it) }
        if (styleType == STYLE_TYPE_TOOLBAR) {
            // Only edge-to-edge pages leave room for the status bar.
            val top = if (host?.isEdgeToEdge == true) StatusBarUtils.getStatusBarHeight(activity) else 0
            applyAppBar(activity, delegate, delegate.getAppBarMode(), host, top, true)
        }
    }

    /**
     * Sets up a fragment's app bar in [mode]; it leaves room for the status bar when the activity
     * draws behind it.
     */
    @JvmStatic
    fun <T> setupAppBar(fragment: T, mode: Int, host: StatusBarHost?) where T : Fragment, T : StatusBarDelegate {
        // A detached fragment, or an activity that is not an AppCompatActivity, gets no app bar
        // setup.
        val activity = fragment.activity as? AppCompatActivity ?: return
        // Edge-to-edge is read from the activity, which owns the window; an activity that is not a
        // host counts as not edge-to-edge.
        val edgeToEdge = (activity as? StatusBarHost)?.isEdgeToEdge ?: false
        val top = if (edgeToEdge) StatusBarUtils.getStatusBarHeight(activity) else 0
        applyAppBar(activity, fragment, mode, host, top, true)
    }

    /**
     * Sets up the app bar of [delegate]: with [setAsActionBar] its toolbar becomes [activity]'s
     * action bar with the delegate's up button; the app bar (or the toolbar when there is none) is
     * padded down by [statusBarHeight] unless [host] is immersive; [mode] holds the
     * APP_BAR_MODE_* flags. App bar scrolling is reported to [StatusBarDelegate.onAppBarOffsetChanged].
     */
    @JvmStatic
    fun applyAppBar(
        activity: AppCompatActivity,
        delegate: StatusBarDelegate,
        mode: Int,
        host: StatusBarHost?,
        statusBarHeight: Int,
        setAsActionBar: Boolean
    ) {
        val toolbar = delegate.getToolbar()
        if (toolbar != null) {
            // Set whether or not the toolbar becomes the action bar.
            toolbar.setIsTitleCenterStyle(mode and APP_BAR_MODE_TITLE_CENTER != 0)
            if (setAsActionBar) {
                // Must come before supportActionBar is read, which is null until a toolbar is set.
                activity.setSupportActionBar(toolbar)
                activity.supportActionBar?.let { bar ->
                    bar.setDisplayHomeAsUpEnabled(delegate.isHomeAsUpEnabled())
                    // A null indicator keeps the theme's up icon.
                    delegate.getHomeAsUpIndicator()?.let { bar.setHomeAsUpIndicator(it) }
                }
            }
        }
        val appBar = delegate.getAppBarLayout()
        // With neither an app bar nor a toolbar, no padding or listener is applied.
        val barView: View = appBar ?: toolbar ?: return
        // Immersive pages hide the bars and need no room. The top padding is replaced, not added,
        // so setting the bar up again does not stack it: with a 24 px status bar, the top padding
        // stays 24.
        val top = if (host?.isImmersiveMode == true) 0 else statusBarHeight
        barView.setPadding(barView.paddingLeft, top, barView.paddingRight, barView.paddingBottom)
        if (appBar != null) {
            if (mode and APP_BAR_MODE_FLAT != 0) {
                // The animator is cleared first; otherwise it would re-apply elevation on the next
                // state change.
                appBar.stateListAnimator = null
                appBar.elevation = 0f
            }
            // The listener is kept on the view, so setting the bar up again replaces it.
            (appBar.getTag(R.id.appBarLayout) as? AppBarLayout.OnOffsetChangedListener)?.let {
                appBar.removeOnOffsetChangedListener(it)
            }
            // The offset is 0 when the app bar is fully expanded and negative as it scrolls up.
            val listener = AppBarLayout.OnOffsetChangedListener { _, offset -> delegate.onAppBarOffsetChanged(offset) }
            appBar.setTag(R.id.appBarLayout, listener)
            appBar.addOnOffsetChangedListener(listener)
        }
        LogUtils.d(TAG, "applyAppBar mode:$mode top:$top")
    }

    /** The system uses gesture navigation, so pages draw behind a transparent navigation bar. */
    @JvmStatic
    fun isTransparentNavigationEnabled(): Boolean {
        // Transparent navigation needs edge-to-edge support as well as gesture navigation.
        if (!FeatureUtils.isEdgeToEdgeSupported()) return false
        val res = Resources.getSystem()
        // An internal system resource; when it is missing, the result is false.
        val id = res.getIdentifier("config_navBarInteractionMode", "integer", "android")
        return id > 0 && res.getInteger(id) == NAV_BAR_MODE_GESTURAL
    }
}
