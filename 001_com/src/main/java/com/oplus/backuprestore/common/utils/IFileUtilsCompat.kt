package com.oplus.backuprestore.common.utils

/**
 * Sets a file's mode, owner and group the way the running OS allows.
 */
interface IFileUtilsCompat {

    /** Returns 0 on success, a negative value on failure. */
    fun setFilePermissions(path: String, mode: Int, uid: Int, gid: Int): Int
}
