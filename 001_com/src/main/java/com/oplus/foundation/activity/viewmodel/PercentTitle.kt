package com.oplus.foundation.activity.viewmodel

import android.content.Context
import com.oplus.backuprestore.common.utils.FormatUtils
import w4.TitleProvider

/**
 * A progress figure shown as a percentage, e.g. "42" -> "42%".
 */
class PercentTitle(private val percent: String) : TitleProvider {
    /**
     * Formatted anew from the given context on every call.
     */
    override fun getText(context: Context): CharSequence = FormatUtils.formatPercent(context, percent)
}
