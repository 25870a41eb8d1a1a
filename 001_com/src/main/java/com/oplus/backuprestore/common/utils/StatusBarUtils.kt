package com.oplus.backuprestore.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.WindowCompat

/**
 * The status bar of the new app's pages: drawing behind it, its icon colour, its height, and the
 * window mode and touch helpers the page bases use. FollowHandActivity knows it as WindowUtils.
 */
object StatusBarUtils {

    private const val TAG = "StatusBarUtils"

    /**
     * Values returned by getWindowMode.
     */
    private const val WINDOW_MODE_FULL_SCREEN = 0
    private const val WINDOW_MODE_SPLIT = 1
    private const val WINDOW_MODE_PICTURE_IN_PICTURE = 2

    /** The night bits of the context's uiMode (Configuration.UI_MODE_NIGHT_*). */
    @JvmStatic
    fun getNightMode(context: Context): Int =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    /** Height of the system status bar in pixels, 0 where the system names none. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // A platform dimen looked up by name. The id is 0 when the system has none, and the height
        // is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Full screen, split screen or picture in picture. */
    @JvmStatic
    fun getWindowMode(activity: Activity): Int = when {
        // Checked before multi-window, because an activity in picture in picture also reports
        // multi-window mode.
        activity.isInPictureInPictureMode -> WINDOW_MODE_PICTURE_IN_PICTURE
        activity.isInMultiWindowMode -> WINDOW_MODE_SPLIT
        else -> WINDOW_MODE_FULL_SCREEN
    }

    /** Whether [event] lies outside [view] by more than the window touch slop. */
    @JvmStatic
    fun isTouchOutside(context: Context, event: MotionEvent, view: View): Boolean {
        // The slop is in pixels, scaled for the display density.
        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        // The event's coordinates must be relative to [view]'s top left. With a slop of 16 and a
        // width of 100, x = -10 is inside and x = 117 is outside.
        val x = event.x.toInt()
        val y = event.y.toInt()
        return x < -slop || y < -slop || x > view.width + slop || y > view.height + slop
    }

    /** Sets [view]'s bottom and top margins, keeping the others. */
    @JvmStatic
    fun setBottomAndTopMargin(view: View, bottom: Int, top: Int) {
        // A view without margin layout params is left untouched.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.bottomMargin = bottom
        params.topMargin = top
        // The params are set again so the view is laid out anew; changing the fields alone does
        // not do that.
        view.layoutParams = params
    }

    /**
     * Lays the window's content out behind a transparent status bar. Its icons are dark on a
     * light page and light in night mode or when [isChange] (dark content under the bar).
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun setStatusBarStyle(activity: Activity, isChange: Boolean) {
        val window = activity.window ?: return
        // The translucent flag would make the system draw its own scrim. The status bar colour
        // only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // OR-ed in, so flags already set on the decor view are kept. LAYOUT_STABLE keeps the
        // insets steady when the bars show or hide.
        decorView.systemUiVisibility = decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val night = getNightMode(activity) == Configuration.UI_MODE_NIGHT_YES
        // Light appearance means dark icons, so they turn light in night mode or over dark
        // content.
        WindowCompat.getInsetsController(window, decorView).isAppearanceLightStatusBars = !(night || isChange)
        LogUtils.d(TAG, "setStatusBarStyle night:$night isChange:$isChange")
    }

    /** As [setStatusBarStyle] with the page's own [StatusBarHost.isStatusBarChanged]. */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity, host: StatusBarHost) {
        setStatusBarStyle(activity, host.isStatusBarChanged())
    }

    /**
     * A context laid out at the device's stable density, so the user's display size setting does
     * not break the pages' layouts; [context] itself when it already has that density.
     */
    @JvmStatic
    fun wrapContext(context: Context): Context {
        val config = context.resources.configuration
        val stableDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        // When the stable density is unknown (0 or less), the context is returned unchanged. For
        // example, stable 440 dpi with the display size raised to 480 dpi gives a context at 440.
        if (stableDpi <= 0 || config.densityDpi == stableDpi) {
            return context
        }
        val override = Configuration(config)
        override.densityDpi = stableDpi
        // Each call makes a new context, with its own resources.
        return context.createConfigurationContext(override)
    }
}
