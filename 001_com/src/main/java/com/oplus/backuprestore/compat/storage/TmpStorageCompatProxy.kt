/*
 * Forwards every temporary storage call unchanged to a wrapped ITmpStorageManagerCompat. That
 * object defaults to whatever TmpStorageCompatFactory.getInstance() returns, and callers can pass
 * another one through the constructor.
 */
package com.oplus.backuprestore.compat.storage

/**
 * description : TmpStorageManagerCompat 代理类
 */
class TmpStorageCompatProxy(private val compat: ITmpStorageManagerCompat = TmpStorageCompatFactory.getInstance()):
    ITmpStorageManagerCompat {

    override fun mountTmpStorage(mountPoint: String, userId: Int, flags: Int): Int {
        return compat.mountTmpStorage(mountPoint, userId, flags)
    }

    override fun isSupported(): Boolean {
        return compat.isSupported()
    }

    override fun unmountTmpStorage(mountPoint: String, userId: Int): Boolean {
        return compat.unmountTmpStorage(mountPoint, userId)
    }
}
