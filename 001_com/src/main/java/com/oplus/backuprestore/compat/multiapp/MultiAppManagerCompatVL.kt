/*
 * Base multi-app compat that subclasses can override: sizes always come back as an empty map and
 * getMultiAppList2 as null.
 */
package com.oplus.backuprestore.compat.multiapp

import android.content.Context

open class MultiAppManagerCompatVL : IMultiAppManagerCompat {

    override fun getMultiAppSizes(
        multiAppMap: HashMap<String, MutableList<Int>>,
        context: Context
    ): HashMap<String, MutableList<Pair<Int, Long>>> = HashMap()

    override fun getMultiAppList2(flag: Boolean, userId: Int): List<String>? = null
}
