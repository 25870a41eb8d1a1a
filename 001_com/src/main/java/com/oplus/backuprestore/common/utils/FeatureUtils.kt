package com.oplus.backuprestore.common.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat

/**
 * Window features: drawing behind the navigation bar (edge to edge), window attributes, and
 * meta-data flags other apps publish.
 */
object FeatureUtils {

    private const val TAG = "FeatureUtils"

    /** Content can be laid out behind the navigation bar and told its insets (R and later). */
    @JvmStatic
    fun isEdgeToEdgeSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Shows the navigation bar for [state]: transparent with the content behind it, or the
     * system's own. With [matchNightMode] the bar's icons follow the night mode.
     */
    @JvmStatic
    fun applyNavigationBar(activity: Activity, state: NavigationState, matchNightMode: Boolean) {
        // An activity with no window yet is left alone.
        val window = activity.window ?: return
        // Below R, TRANSPARENT falls back to the normal bar, because edge to edge needs R.
        val transparent = state == NavigationState.TRANSPARENT && isEdgeToEdgeSupported()
        // False lets content draw under the bar, and the content must then apply the insets
        // itself.
        WindowCompat.setDecorFitsSystemWindows(window, !transparent)
        if (transparent) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        if (matchNightMode) {
            // uiMode carries other flags too; only the night bits are compared.
            val night = (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
            // Light navigation bars give dark icons, used in day mode so they stay visible.
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = !night
        }
    }

    /** Lets the window use the display cutout area on its short edges. */
    @JvmStatic
    fun applyWindowAttributes(window: Window?, context: Context) {
        // The cutout mode exists from P on; earlier systems and a null window are skipped.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        LogUtils.d(TAG, "applyWindowAttributes ${context.javaClass.simpleName}")
    }

    /** The int meta-data [key] of the app [packageName], or [defaultValue]. */
    @JvmStatic
    fun getAppMetaDataInt(context: Context, packageName: String, key: String, defaultValue: Int): Int =
        try {
            // GET_META_DATA is needed for metaData to be filled. An app without meta-data has null
            // metaData and so gives defaultValue.
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getInt(key, defaultValue) ?: defaultValue
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package gives defaultValue instead of an exception.
            LogUtils.w(TAG, "getAppMetaDataInt, $packageName not installed")
            defaultValue
        }
}
