/*
 * Implements session writing on top of the addon SessionWriteManager, fetched on each call through
 * getInstance(context). The first isSupported call runs checkSessionSupport and caches its result.
 * That check asks the addon and then proves the session directory is writable with a throwaway
 * file. Every other operation checks isSupported first and, when it is false or a caught exception
 * occurs, returns null or false or does nothing after logging.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.Context
import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.addon.sessionwrite.SessionWriteManager as SessionFileManager
import java.io.File

internal open class SessionWriteManagerCompatV113 : ISessionWriteManagerCompat {
    companion object {
        const val TAG = "SessionWriteManagerCompatV113"

        /**
         * 通过在 session 目录中创建测试文件检查是否支持 session 写入
         */
        private fun checkSessionSupport(compat: SessionWriteManagerCompatV113): Boolean {
            // Any exception ends in false, including an IOException from createNewFile when mkdirs
            // could not create the directory.
            return try {
                val isSupport = SessionFileManager.getInstance(compat.context).isSupportSession()
                if (!isSupport) {
                    return false
                }
                val dir = SessionFileManager.getInstance(compat.context).getSessionDir()
                LogUtils.d(TAG, "isSupportSession , app session dir $dir , $isSupport")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // A leftover test file is removed first, so its existence after createNewFile
                // shows that this attempt worked.
                val testFile = File(dir, "t.test")
                if (testFile.exists()) {
                    testFile.delete()
                }
                testFile.createNewFile()
                return if (testFile.exists()) {
                    LogUtils.i(TAG, "isSupportSession : true")
                    testFile.delete()
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "isSupportSession exception:" + e + " , return false ," + LogUtils.formatStackTrace(TAG, e.stackTrace))
                return false
            }
        }
    }
    /**
     * Defaults to the application context; the cached support result uses whatever context is set
     * at the first isSupported call.
     */
    protected var context: Context = SdkCompatO2OSApplication.appContext

    override fun getSessionDir(): File? {
        return try {
            if (isSupported()) {
                SessionFileManager.getInstance(context).getSessionDir()
            } else {
                null
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getAppSystemUserData exception:$e")
            null
        }
    }

    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
        try {
            // Writes nothing when unsupported and returns no status, so a skipped or failed write
            // shows only in the log.
            if (isSupported()) {
                SessionFileManager.getInstance(context).writeToSession(session, name, offsetBytes, lengthBytes, fd)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getAppSystemUserData exception:$e")
        }
    }

    override fun isInSessionDir(path: String?): Boolean {
        // Matches when the session directory path occurs anywhere in path, not only as a prefix:
        // with dir /d/s, both /d/s/a.apk and /x/d/s/b give true.
        val flag = if (isSupported()) {
            val sessionDir = getSessionDir()
            (sessionDir != null && null != path) && (path!!.contains(sessionDir.path))
        } else false
        return flag
    }

    override fun clearAllSystemFiles() {
        if (isSupported()) {
            val sessionDir = getSessionDir()
            var count = 0
            try {
                if (sessionDir != null && sessionDir.exists() && sessionDir.isDirectory) {
                    // Only direct children are passed to deleteFile; whether a subdirectory's
                    // contents go too depends on the addon.
                    val fileList = sessionDir.listFiles()
                    if (fileList != null && fileList.isNotEmpty()) {
                        for (item in fileList) {
                            if (deleteFile(item)) {
                                count++
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "clearAllSystemFile exception:$e")
            }
            // Also logged after an exception, when count covers only the files deleted before it.
            LogUtils.i(TAG, " clearAllSystemFile count : $count")
        }
    }

    override fun deleteFile(file: File): Boolean {
        return try {
            if (isSupported()) {
                SessionFileManager.getInstance(context).deleteFile(file)
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "deleteFile exception:$e")
            false
        }
    }

    override fun isSupported(): Boolean {
        // Reads a lazy property with synchronised initialisation, so the probe runs at most once
        // per instance even with concurrent callers; a subclass overriding this method never runs
        // it.
        return isSupportedCached;
    }

    override fun chmodFile(file: File): Boolean {
        return try {
            if (isSupported()) {
                SessionFileManager.getInstance(context).chmodFile(file)
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "chmodFile exception:$e")
            false
        }
    }

    private val isSupportedCached: Boolean by lazy {
        checkSessionSupport(compat = this)
    }
}
