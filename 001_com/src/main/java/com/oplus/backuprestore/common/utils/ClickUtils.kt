package com.oplus.backuprestore.common.utils

import android.os.SystemClock

/**
 * Ignores a second tap that follows the last accepted one too closely.
 */
object ClickUtils {

    private const val MIN_CLICK_INTERVAL_MS = 500L

    @Volatile
    private var lastClickTime = 0L

    /** True for a tap within the interval after the last accepted tap; otherwise records it. */
    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A rejected tap does not move lastClickTime, so the interval counts from the last
        // accepted tap. For example, with the last accept at 1000 ms, a tap at 1400 is ignored and
        // one at 1500 passes. After a reset (0), the next tap always passes.
        if (lastClickTime != 0L && now - lastClickTime in 0 until MIN_CLICK_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }

    /** Lets the next tap through, e.g. after a page was left. */
    @JvmStatic
    fun resetLastClickTime() {
        // Not synchronized; the volatile write is seen by the next isFastDoubleClick.
        lastClickTime = 0L
    }
}
