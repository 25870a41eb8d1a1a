package com.oplus.backuprestore.common.utils

import android.view.View
import android.view.ViewGroup

/**
 * View layout helpers.
 */
object ViewUtils {

    /** Sets the view's top and bottom margins (pixels), keeping its start and end ones. */
    @JvmStatic
    fun setTopBottom(view: View, top: Int, bottom: Int) {
        // A view without margin layout params is left unchanged. Setting the params again requests
        // a new layout.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = top
        params.bottomMargin = bottom
        view.layoutParams = params
    }
}
