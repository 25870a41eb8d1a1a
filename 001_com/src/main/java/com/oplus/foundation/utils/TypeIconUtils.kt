package com.oplus.foundation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.oplus.backuprestore.R

/**
 * Icons of the data types in the lists (the choose, progress and report lists).
 */
object TypeIconUtils {

    /** The icon of a type that has none of its own. */
    @JvmStatic
    fun getDefaultTypeIcon(): Int = R.drawable.ic_data_type_personal

    /** The icon of a type's row. */
    @JvmStatic
    fun getTypeIcon(type: Int): Int = ApplicationUtils.getIconRes(type)

    /** The icon of a type's row in the list of data to choose. */
    @JvmStatic
    fun getPrepareTypeIcon(type: Int): Int = getTypeIcon(type)

    /** The icon of a type, or of the application [packageName] when the type is applications. */
    @JvmStatic
    fun loadTypeIcon(context: Context, type: Int, packageName: String?): Drawable? =
        Utils.getAppIcon(context, type, packageName) ?: ContextCompat.getDrawable(context, getTypeIcon(type))
}
