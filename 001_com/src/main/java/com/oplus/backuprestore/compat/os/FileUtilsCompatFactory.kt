/*
 * Returns a new IFileUtilsCompat on each call: FileUtilsCompatV113 when OSVersionCompat reports
 * version 11.3, and FileUtilsCompatVL for every other version.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.IFileUtilsCompat

/**
 * [FileUtilsCompat] 对象的工厂类。可以通过 [create] 方法创建对象。
 */
object FileUtilsCompatFactory {
    @JvmStatic
    fun create(): IFileUtilsCompat {
        val osVersionCompat = OSVersionCompat.getInstance()
        return if (osVersionCompat.isOsVersion11_3()) {
            FileUtilsCompatV113()
        } else {
            FileUtilsCompatVL()
        }
    }
}
