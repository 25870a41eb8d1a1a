/*
 * Helpers for the session write directory exposed by SessionWriteManagerCompat: emptying it,
 * testing whether a path lies inside it, and redirecting APK save paths into it. Each method first
 * checks isSupported. When that check fails, the method does nothing, returns false, or returns
 * the path unchanged.
 */
package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompat
import app.backup.util.StoragePaths

object SessionWriteUtils {
    const val TAG = "SessionWriteUtils"
    const val APK_EXTENSION = ".apk"

    @JvmStatic
    fun clearAllSystemFiles() {
        val sessionWriteManager = SessionWriteManagerCompat.getInstance()
        if (!sessionWriteManager.isSupported()) return
        val sessionWriteDir = sessionWriteManager.getSessionDir()
        var tempNum = 0
        sessionWriteDir?.listFiles()?.let { sessionWriteFiles ->
            for (sessionWriteFile in sessionWriteFiles) {
                if (sessionWriteManager.deleteFile(sessionWriteFile)) {
                    tempNum++
                }
            }
        }
        LogUtils.d(TAG, " clearAllSystemFile count : $tempNum")
    }

    @JvmStatic
    fun isUnderSessionWriteDir(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        val sessionWriteManager = SessionWriteManagerCompat.getInstance()
        if (!sessionWriteManager.isSupported()) {
            return false
        }
        val sessionDir = sessionWriteManager.getSessionDir()?.path
        sessionDir?.let {
            // The check compares the raw path strings as prefixes and does not resolve or
            // normalize either path.
            if (path.startsWith(it)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun migrateApkSavePath(filePath: String): String {
        val sessionWriteManager = SessionWriteManagerCompat.getInstance()
        if (!sessionWriteManager.isSupported()) {
            return filePath
        }
        return if (filePath.endsWith(APK_EXTENSION)) {
            val migrateFilePathCandidates = arrayOf(
                StoragePaths.getApkSavePath(),
                StoragePaths.getSecondaryApkSavePath()
            )
            migrateFilePathCandidates.firstOrNull { filePath.startsWith(it) }?.let { oldFilePath ->
                val sessionWriteDir = sessionWriteManager.getSessionDir()?.path
                sessionWriteDir?.let {
                    filePath.replace(oldFilePath, it).also { newFilePath ->
                        LogUtils.i(TAG, "migrateApkSavePath $filePath rename to systemFile $newFilePath")
                    }
                }
            } ?: filePath
        } else {
            filePath
        }
    }
}
