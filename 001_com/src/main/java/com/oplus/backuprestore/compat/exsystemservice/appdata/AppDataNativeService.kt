package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.FileUtils
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File
import java.io.IOException

/**
 * Copies, deletes and sets the owner of app data files for the app data service. The work runs
 * in this process, so the service counts as started at once. Results: 0 on success, -1 on
 * failure.
 */
class AppDataNativeService {

    /**
     * Always true, since there is no separate process to wait for.
     */
    val isStarted: Boolean
        get() = true

    /**
     * Nothing to release, because the work runs in this process.
     */
    fun stop() {
    }

    /** Copies [srcPath] (a file or a folder tree) to [destPath]. */
    fun backup(srcPath: String, destPath: String): Int = copy(srcPath, destPath)

    /** Copies the backed-up [srcPath] back to [destPath]. */
    fun restore(srcPath: String, destPath: String): Int = copy(srcPath, destPath)

    fun deleteFileOrFolder(path: String): Int {
        val file = File(path)
        // A path that is already gone counts as deleted, so deleting twice still returns 0.
        return if (!file.exists() || file.deleteRecursively()) SUCCESS else FAILURE
    }

    /**
     * FileUtils.setPermissions gives 0 on success; any other result maps to -1.
     */
    fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int =
        if (FileUtils.setPermissions(path, mode, uid, gid) == 0) SUCCESS else FAILURE

    private fun copy(srcPath: String, destPath: String): Int {
        val src = File(srcPath)
        // A missing source fails before anything is written at the destination.
        if (!src.exists()) {
            LogUtils.w(TAG, "copy: no such path $srcPath")
            return FAILURE
        }
        return try {
            // Existing files at the destination are overwritten, and a copy that stops partway
            // leaves the files already copied.
            if (src.copyRecursively(File(destPath), overwrite = true)) SUCCESS else FAILURE
        } catch (e: IOException) {
            LogUtils.w(TAG, "copy $srcPath -> $destPath failed: $e")
            FAILURE
        }
    }

    companion object {
        private const val TAG = "AppDataNativeService"
        private const val SUCCESS = 0
        private const val FAILURE = -1
    }
}
