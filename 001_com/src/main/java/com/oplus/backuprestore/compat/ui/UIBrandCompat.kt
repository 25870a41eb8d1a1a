/*
 * Rewrites a system UI visibility flag on an activity's decor view. It logs and skips when the
 * activity or its window is null.
 */
package com.oplus.backuprestore.compat.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View

import com.oplus.backuprestore.common.utils.Logger

class UIBrandCompat : UICompat() {
    companion object{
        private const val TAG = "UIBrandCompat"
    }

    private class IgnoreHotSpotRunnable(private val view: View) : Runnable {
        // Clears and then sets the 0x80 system UI visibility flag
        override fun run() {
            // For example, flags 0x480 become 0x400 after clearing and 0x480 again after setting,
            // so the flag always ends set, whatever its prior state.
            @Suppress("DEPRECATION")
            view.systemUiVisibility =
                    view.systemUiVisibility and 0x80.inv()
            @Suppress("DEPRECATION")
            view.systemUiVisibility = view.systemUiVisibility or 0x80
        }
    }

    @SuppressLint("NewApi", "InvalidColorFragmentXmlFileDetector")
    override fun setSystemUIIgnoreHotSpotAnimation(activity: Activity?) {
        if (activity == null) {
            Logger.d(TAG, "setSystemUIIgnoreHotSpotAnimation activity  = null")
            return
        }
        val window = activity.window
        if (null == window) {
            Logger.d(TAG, "setSystemUIIgnoreHotSpotAnimation window  = null")
            return
        }
        val decorView = window.decorView
        val shouldIgnoreSystemUIHotspot = IgnoreHotSpotRunnable(decorView)
        // runOnUiThread runs the change at once when called on the UI thread and posts it
        // otherwise, because view state must be changed on that thread.
        activity.runOnUiThread(shouldIgnoreSystemUIHotspot)
        Logger.info(TAG, "setSystemUIIgnoreHotSpotAnimation activity = $activity")
    }
}
