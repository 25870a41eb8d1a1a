package com.oplus.backuprestore.common.utils

import android.content.Context
import androidx.annotation.DimenRes

/**
 * getDimensionPixelSize rounds, and gives at least 1 pixel for a non-zero size.
 */
object DimenUtils {

    /**
     * The dimension as whole pixels for this context's display.
     */
    fun getDimensionPixelSize(context: Context, @DimenRes id: Int): Int =
        context.resources.getDimensionPixelSize(id)
}
