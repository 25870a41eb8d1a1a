package com.oplus.backuprestore.compat.ui

import android.app.Activity
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * 界面兼容类：打开传输界面之前对当前界面的准备
 */
open class UICompat {
    companion object {
        private const val TAG = "UICompat"

        /**
         * lazy is synchronized by default, so there is one instance across threads.
         */
        private val sInstance by lazy { UICompat() }

        @JvmStatic
        fun getInstance(): UICompat = sInstance
    }

    /**
     * Prepares [activity] before a transfer screen opens: the status bar's hotspot animation is
     * not to be shown while the app runs its own hotspot.
     */
    fun prepareActivity(activity: Activity) {
        // Subclasses change this step by overriding setSystemUIIgnoreHotSpotAnimation, not this
        // method.
        setSystemUIIgnoreHotSpotAnimation(activity)
    }

    /**
     * The platform's status bar has no hotspot animation to switch off; brand versions override this.
     */
    open fun setSystemUIIgnoreHotSpotAnimation(activity: Activity?) {
        // The activity may be null here; it is only logged.
        LogUtils.d(TAG, "setSystemUIIgnoreHotSpotAnimation: nothing to do on $activity")
    }
}
