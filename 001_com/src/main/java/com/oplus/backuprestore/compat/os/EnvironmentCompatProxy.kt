/*
 * Forwards the per-user storage lookup to the implementation EnvironmentCompatFactory.create()
 * supplies unless another is passed in.
 */
package com.oplus.backuprestore.compat.os

import java.io.File

/**
 *   当前类为兼容代理类
 */
class EnvironmentCompatProxy(private val compat: IEnvironmentCompat = EnvironmentCompatFactory.create()) :
    IEnvironmentCompat {
    override fun getUserExternalStorageDirectory(userId: Int): File? {
        return compat.getUserExternalStorageDirectory(userId)
    }
}
