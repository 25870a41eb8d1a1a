/*
 * Wraps a list item with an integer source tag that defaults to SOURCE_DEFAULT.
 */
package com.oplus.phoneclone.utils

import com.oplus.foundation.activity.adapter.bean.IItem

data class PackageUrl(
    val item: IItem,
    val source: Int = SOURCE_DEFAULT
) {
    companion object {
        const val SOURCE_DEFAULT = 0
        const val SOURCE_ALTERNATE = 1
    }
}
