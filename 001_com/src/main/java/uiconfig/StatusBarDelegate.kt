package uiconfig

import android.graphics.drawable.Drawable
import com.google.android.material.appbar.AppBarLayout

/**
 * How a page's app bar (the AppBarLayout holding its toolbar) is set up by
 * [com.oplus.backuprestore.common.utils.ThemeUtils].
 */
interface StatusBarDelegate : ToolbarHost {

    /**
     * The defaults describe a page with no app bar, mode 0 and no excluded ids. A page overrides
     * only what differs.
     */
    fun getAppBarLayout(): AppBarLayout? = null

    /** App bar mode, the ThemeUtils.APP_BAR_MODE_* flags. */
    fun getAppBarMode(): Int = 0

    fun getAppBarExcludeIds(): IntArray = IntArray(0)

    /** Up indicator of the toolbar; null keeps the theme's. */
    fun getHomeAsUpIndicator(): Drawable? = null

    fun isHomeAsUpEnabled(): Boolean = true

    fun isTitleMenuEnabled(): Boolean = false

    /** The app bar was scrolled to [offset] (0 when fully shown). */
    fun onAppBarOffsetChanged(offset: Int) {}
}
