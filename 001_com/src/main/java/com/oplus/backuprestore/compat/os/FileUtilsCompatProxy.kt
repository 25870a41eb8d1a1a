/*
 * Forwards permission changes to the IFileUtilsCompat that FileUtilsCompatFactory.create()
 * supplies by default, and returns its integer result unchanged.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.IFileUtilsCompat

/**
 *   当前类为兼容代理类
 */
class FileUtilsCompatProxy(private val compat: IFileUtilsCompat = FileUtilsCompatFactory.create()) :
    IFileUtilsCompat {
    override fun setFilePermissions(path: String, mode: Int, uid: Int, gid: Int): Int {
        return compat.setFilePermissions(path, mode, uid, gid)
    }
}
