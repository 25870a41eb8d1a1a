/*
 * Returns a new statistics implementation on each call: OplusTrackCompatV113 on OS 11.3 whatever
 * the SDK level, OplusTrackCompatVQ from Android Q, otherwise OplusTrackCompatVL.
 */
package com.oplus.backuprestore.compat.statistics

import android.os.Build
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the statistics implementation for the running system.
 */
object OplusTrackDefaultProxyProvider {

    @JvmStatic
    fun provide(): IOplusTrackCompat = when {
        OSVersionCompat.getInstance().isOsVersion11_3() -> OplusTrackCompatV113()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> OplusTrackCompatVQ()
        else -> OplusTrackCompatVL()
    }
}
