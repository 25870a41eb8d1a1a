package com.oplus.backuprestore.common.utils

import android.content.Context
import android.text.format.Formatter

/**
 * Byte counts as the user reads them, e.g. 1536000 -> "1.54 MB" (units of 1000, as the system's
 * storage screens show them).
 */
object SizeFormatter {

    /**
     * Negative sizes are shown as zero bytes.
     */
    @JvmStatic
    fun formatSize(context: Context, size: Long): String = Formatter.formatFileSize(context, size.coerceAtLeast(0L))

    /**
     * [size] as its number and its unit, e.g. "1.5" and "MB" (the short form rounds to fewer
     * digits), or null when the formatted size has no unit.
     */
    @JvmStatic
    fun splitSize(context: Context, size: Long, shortForm: Boolean): SizeInfo? {
        val text = if (shortForm) {
            Formatter.formatShortFileSize(context, size.coerceAtLeast(0L))
        } else {
            formatSize(context, size)
        }
        // The number and unit are split at the last space, which may be a no-break space in some
        // locales. For example, "1.54 MB" splits at index 4 into "1.54" and "MB".
        val split = text.indexOfLast { it.isWhitespace() || it == '\u00A0' }
        return if (split < 0) null else SizeInfo(text.substring(0, split), text.substring(split + 1))
    }

    /**
     * [millis] as hours and minutes, or minutes, or seconds (at least 1), with the words of
     * [units] (hours, minutes, seconds) after each number, e.g. "1 h 5 min".
     */
    @JvmStatic
    fun formatRemainTime(millis: Long, units: Array<String>): String {
        // At least 1 second, so anything under 1000 ms reads "1 s" rather than "0 s". For example,
        // 3900000 ms is 3900 s, which gives 1 h and 5 min.
        val seconds = (millis / 1000L).coerceAtLeast(1L)
        val hours = seconds / 3600L
        val minutes = seconds % 3600L / 60L
        return when {
            // [units] needs at least three entries. Once there are hours, the seconds are dropped.
            hours > 0 -> "$hours ${units[0]} $minutes ${units[1]}"
            minutes > 0 -> "$minutes ${units[1]}"
            else -> "$seconds ${units[2]}"
        }
    }

    class SizeInfo(val numberString: String, val unitString: String)
}
