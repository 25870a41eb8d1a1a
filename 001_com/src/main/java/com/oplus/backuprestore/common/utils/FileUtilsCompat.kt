package com.oplus.backuprestore.common.utils

import android.system.Os

/**
 * Sets file permissions. The instance is the compat layer's OS-specific subclass when the build
 * has it, else this class, which uses the platform's chmod and chown.
 */
open class FileUtilsCompat {

    /** Sets [mode], and [uid]/[gid] unless both are -1; 0 on success, -1 on failure. */
    open fun setPermissions(path: String, mode: Int, uid: Int, gid: Int): Int =
        try {
            Os.chmod(path, mode)
            // In chown, -1 leaves that id unchanged; with both -1 the call is skipped.
            if (uid != -1 || gid != -1) Os.chown(path, uid, gid)
            0
        } catch (e: Exception) {
            LogUtils.w(TAG, "setPermissions failed: $e")
            -1
        }

    companion object {
        private const val TAG = "FileUtilsCompat"
        private const val OS_COMPAT_CLASS = "com.oplus.backuprestore.compat.os.FileUtilsOSCompat"

        /**
         * Looked up once, on first use. When the class is absent or is not a FileUtilsCompat, this
         * base class is used.
         */
        private val sInstance: FileUtilsCompat by lazy {
            ReflectUtils.newInstance(OS_COMPAT_CLASS) as? FileUtilsCompat ?: FileUtilsCompat()
        }

        @JvmStatic
        fun getInstance(): FileUtilsCompat = sInstance
    }
}
