package com.oplus.foundation.utils

import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks between the wordings of a text that changed with the OS release.
 */
object ResourceUtils {

    /** [newResId] on releases after OS 11.3, [oldResId] before. */
    @JvmStatic
    fun selectString(oldResId: Int, newResId: Int): Int =
        if (OSVersionCompat.getInstance().isOsVersionHigher()) newResId else oldResId
}
