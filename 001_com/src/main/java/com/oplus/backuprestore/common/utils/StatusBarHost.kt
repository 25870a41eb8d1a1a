package com.oplus.backuprestore.common.utils

import android.graphics.drawable.Drawable

/**
 * A page (activity or fragment) whose status and navigation bars are styled by [StatusBarUtils]
 * and [ThemeUtils]. Every member has the plain default a page gets when it does not override it.
 */
interface StatusBarHost {

    /** Content is drawn behind the status bar. */
    val isEdgeToEdge: Boolean
        get() = FeatureUtils.isEdgeToEdgeSupported()

    /** The page hides the system bars. */
    val isImmersiveMode: Boolean
        get() = false

    /**
     * False unless the page overrides it, like isImmersiveMode.
     */
    val isFullScreen: Boolean
        get() = false

    val isFloatingWindow: Boolean
        get() = false

    /** How the navigation bar is shown. */
    val navigationState: NavigationState
        get() = NavigationState.NORMAL

    /** Window background of the page; null keeps the theme's. */
    val backgroundDrawable: Drawable?
        get() = null

    /** Page style applied by [ThemeUtils.applyStyleType]. */
    val styleType: Int
        get() = ThemeUtils.STYLE_TYPE_TOOLBAR

    /** Views that keep their own padding when the page is laid out behind the bars. */
    val ignoredViewIds: IntArray
        get() = IntArray(0)

    /** Name of the page in logs. */
    val screenName: String
        get() = ""

    /**
     * Empty unless overridden; screenName is a separate member.
     */
    fun getPageName(): String = ""

    /**
     * An empty array by default, never null.
     */
    fun getStatusBarExcludeIds(): IntArray = IntArray(0)

    /**
     * False by default, so the navigation bar stays shown.
     */
    fun isNavigationHidden(): Boolean = false

    /**
     * The page draws dark content under the status bar, so its icons are light whatever the
     * night mode.
     */
    fun isStatusBarChanged(): Boolean = false

    /** Styles the status bar of the page's window; [isChange] as [isStatusBarChanged]. */
    fun applyStatusBarStyle(isChange: Boolean) {}

    /**
     * Does nothing unless the page overrides it.
     */
    fun onUiStateChanged(state: Int) {}
}
