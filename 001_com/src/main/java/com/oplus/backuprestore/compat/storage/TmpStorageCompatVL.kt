/*
 * Implementation that reports no temporary storage support: mounting returns 0, unmounting returns
 * false, and isSupported returns false.
 */
package com.oplus.backuprestore.compat.storage

/**
 * description : ITmpStorageManagerCompat 在VL版本的兼容实现
 */
class TmpStorageCompatVL : ITmpStorageManagerCompat {

    override fun mountTmpStorage(mountPoint: String, userId: Int, flags: Int): Int {
        return 0
    }

    override fun isSupported(): Boolean {
        return false
    }

    override fun unmountTmpStorage(mountPoint: String, userId: Int): Boolean {
        return false
    }
}
