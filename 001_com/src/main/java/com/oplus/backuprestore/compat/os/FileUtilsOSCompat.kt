/*
 * Sets owner, group and mode on a path by forwarding to an implementation chosen once by
 * isOsVersion11_3 and cached. The Int status comes back unchanged from that implementation.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.FileUtilsCompat

open class FileUtilsOSCompat : FileUtilsCompat() {
    @Volatile
    private var delegate: FileUtilsOSCompat? = null

    private fun getDelegate(): FileUtilsOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            FileUtilsOSCompatV113()
        } else {
            FileUtilsOSCompatVL()
        }.also {
            delegate = it
        })
    }

    override fun setPermissions(path: String, uid: Int, gid: Int, mode: Int): Int {
        return getDelegate()?.setPermissions(path, uid, gid, mode) ?: -1
    }
}
