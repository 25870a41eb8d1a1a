package uiconfig

import android.app.Activity
import androidx.fragment.app.Fragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.backuprestore.common.R

/**
 * Finds a page's toolbar: the view with id `toolbar` in its layout.
 */
object ToolbarUtils {

    /**
     * The safe cast gives null both when no view has that id and when the view is not a
     * COUIToolbar.
     */
    @JvmStatic
    fun getToolbar(activity: Activity): COUIToolbar? = activity.findViewById(R.id.toolbar) as? COUIToolbar

    /** Null until the fragment's view is created. */
    @JvmStatic
    fun getToolbar(fragment: Fragment): COUIToolbar? = fragment.view?.findViewById(R.id.toolbar) as? COUIToolbar
}
