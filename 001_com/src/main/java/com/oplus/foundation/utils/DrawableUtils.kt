package com.oplus.foundation.utils

import android.graphics.drawable.Drawable

/**
 * Icons the lists take from other applications.
 */
object DrawableUtils {

    /**
     * The icon as the lists draw it: its own copy, so the lists' bounds and tints don't change the
     * package manager's shared drawable.
     */
    @JvmStatic
    fun processIcon(icon: Drawable?): Drawable? = icon?.constantState?.newDrawable()?.mutate() ?: icon?.mutate()
}
