package com.oplus.foundation.utils

import android.graphics.Outline
import android.graphics.Rect

object OutlineUtils {

    /**
     * Copies the rectangle of a (rounded) rectangle outline into [rect]; empties it otherwise.
     */
    @JvmStatic
    fun getOutlineRect(outline: Outline, rect: Rect) {
        // setEmpty keeps the result from depending on what rect held before, for oval and path
        // outlines.
        if (!outline.getRect(rect)) {
            rect.setEmpty()
        }
    }
}
