package com.oplus.backuprestore.common.utils

import android.content.Context
import com.oplus.backuprestore.R

/**
 * Sizes and percentages as the update panel shows them.
 */
object FormatUtils {

    /** [size] bytes as the user reads them, e.g. "1.54 MB". */
    @JvmStatic
    fun formatFileSize(context: Context, size: Long): String = SizeFormatter.formatSize(context, size)

    /** [value] as a percentage, e.g. "42" -> "42%". */
    @JvmStatic
    fun formatPercent(context: Context, value: String): String = context.getString(R.string.format_percent, value)
}
