/*
 * Provides typefaces for the UI. The system typeface exists only on OS 11.3, where it is loaded
 * from a fixed font file. No custom typeface is ever supplied.
 */
package com.oplus.backuprestore.compat.ui

import android.graphics.Typeface

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.os.OSVersionCompat

class TypeFaceBrandCompat : TypeFaceCompat() {
    companion object{
        private const val TAG = "TypeFaceBrandCompat"
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun createTypeface(path: String?): Typeface {
        return if (path == null) {
            Typeface.DEFAULT
        } else {
            try {
                Typeface.createFromFile(path)
            } catch (e: Exception) {
                Logger.d(TAG, "getTypeface exception:$e")
                Typeface.DEFAULT
            }
        }
    }

    override fun getSystemTypeface(): Typeface? {
        return when {
            OSVersionCompat.getInstance().isOsVersion11_3() -> {
                // On 11.3, a missing font file still yields Typeface.DEFAULT rather than null.
                createTypeface("/system/fonts/SysSans-En-Regular.ttf")
            }
            else -> {
                null
            }
        }
    }

    override fun getCustomTypeface(): Typeface? {
        return null
    }
}
