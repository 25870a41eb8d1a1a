package uiconfig

import android.app.Activity
import android.view.WindowManager
import com.oplus.backuprestore.common.utils.FeatureUtils

/**
 * Window settings of a page, read from the activity itself. Safe before the activity is attached
 * (attachBaseContext asks for the immersive mode before the window exists).
 */
object ActivityConfig {

    /** Laid out behind the status bar where the system supports it, unless immersive. */
    @JvmStatic
    fun isEdgeToEdge(activity: Activity): Boolean =
        FeatureUtils.isEdgeToEdgeSupported() && !isImmersiveMode(activity)

    /** The window hides the status bar (full screen flag); false while the activity is not attached. */
    @JvmStatic
    fun isImmersiveMode(activity: Activity): Boolean {
        // baseContext is null until attachBaseContext, and the window does not exist yet either.
        if (activity.baseContext == null) return false
        val flags = activity.window?.attributes?.flags ?: return false
        // Only FLAG_FULLSCREEN counts. A status bar hidden any other way reads as not immersive.
        return flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
    }

    /** A page takes back itself unless it is embedded in a parent activity, which handles back. */
    @JvmStatic
    fun isBackInvokeEnabled(activity: Activity): Boolean = !activity.isChild
}
