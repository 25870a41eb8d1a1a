package com.oplus.phoneclone.rest

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The rest screen's progress bar, filled to the transfer's percentage.
 */
class RestProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    /** Shows [percent] (0 to 100). */
    fun setCurrent(percent: Int) {
        // ProgressBar clamps values outside its range; the maximum stays at the default 100.
        progress = percent
    }
}
