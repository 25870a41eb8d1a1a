package com.oplus.backuprestore.common.utils

import android.content.Context
import android.text.format.Formatter

/**
 * Byte counts as the user reads them, e.g. 1536000 -> "1.54 MB" (units of 1000, as the system's
 * storage screens show them).
 */
object SizeFormatter {

    @JvmStatic
    fun formatSize(context: Context, size: Long): String = Formatter.formatFileSize(context, size.coerceAtLeast(0L))
}
