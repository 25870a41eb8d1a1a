package com.oplus.backuprestore.common.utils

import android.os.Build

/**
 * Locale helpers.
 */
object LocaleUtils {

    /** Whether the configuration holds a locale list (Android N on), not a single locale. */
    @JvmStatic
    fun isNewLocale(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
