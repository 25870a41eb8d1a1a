package com.oplus.backuprestore.common.utils

import java.io.Closeable

/**
 * Closing streams, cursors and descriptors in finally blocks, where a failed close must not
 * hide the real result.
 */
object StreamUtils {

    private const val TAG = "StreamUtils"

    /** Closes each non-null closeable, ignoring failures. */
    @JvmStatic
    fun closeQuietly(vararg closeables: Closeable?) = closeQuietly(false, *closeables)

    /** As closeQuietly, logging each failed close when [logError] is true. */
    @JvmStatic
    fun closeQuietly(logError: Boolean, vararg closeables: Closeable?) {
        // Each closeable is closed on its own, so one failure does not stop the rest. Null entries
        // are skipped. Only Exceptions are caught; Errors still propagate.
        closeables.forEach {
            try {
                it?.close()
            } catch (e: Exception) {
                if (logError) LogUtils.w(TAG, "close failed: $e")
            }
        }
    }
}
