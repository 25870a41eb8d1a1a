package com.oplus.backuprestore.compat.ui

import android.graphics.Typeface

/**
 * 字体兼容类：进度数字所用的字体
 */
open class TypeFaceCompat {
    companion object {
        /**
         * A system family name; Typeface.create falls back to the default family when it is
         * absent.
         */
        private const val NUMBER_FONT_FAMILY = "sans-serif-medium"

        @JvmStatic
        val instance: TypeFaceCompat
            get() = Holder.instance
    }

    /**
     * Created on the first read of instance; class loading makes that happen once.
     */
    private object Holder {
        val instance = TypeFaceCompat()
    }

    /**
     * The platform's medium sans-serif, in which progress figures are shown.
     */
    fun getNumberTypeface(): Typeface = Typeface.create(NUMBER_FONT_FAMILY, Typeface.NORMAL)
}
