/*
 * Bridges the app-data service interface to a native service object. waitForService polls
 * nativeService.isStarted, calls notifyBackupRestoreState between polls, and records success in
 * serviceStarted. The synchronized file operations call waitForService first and then hand their
 * arguments to nativeService. A negative result from backup or restore stops the native service,
 * clears the flag and polls again. Operations this class does not carry out answer -1, null or
 * FileNotFoundException, and isSupported reports false.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

import app.io.TarUtils

import hi.CallRecordInfo

import java.io.File
import java.io.FileNotFoundException

import appdata.AppDataCallback


class AppDataServiceCompatVO : IAppDataServiceCompat {
    /**
     * Set once nativeService reports started and cleared by stopService and
     * restartAppDataNativeService. waitForService reads it without taking lock as a fast path.
     */
    private var serviceStarted = false
    private val nativeService = AppDataNativeService()
    private val lock = Object()
    override fun waitForService() {
        if (serviceStarted) {
            return
        }
        synchronized(lock) {
            // Makes up to 11 attempts, each waiting at most 500 ms with lock released. A service
            // that never starts therefore costs about 5.5 s of waiting, and the method returns
            // with serviceStarted still false rather than throwing.
            for (i in 0..10) {
                startAppDataServiceIfNecessary()
                // An interrupt only ends this wait early; the loop still goes on to check
                // isStarted.
                try {
                    lock.wait(500)
                } catch (e: InterruptedException) {
                }
                serviceStarted = nativeService.isStarted
                if (serviceStarted) {
                    LogUtils.i(TAG, "isServiceStarted:$serviceStarted")
                    return
                }
            }
        }
    }

    private fun ensureServiceRunning() {
        waitForService()
    }

    fun startAppDataServiceIfNecessary() {
        if (!serviceStarted) {
            LogUtils.i(TAG, "startAppDataServiceIfNecessary:$serviceStarted")
            // The state is sent as 0 and then 1, in that order, whenever the service is not yet
            // marked started.
            notifyBackupRestoreState(0)
            notifyBackupRestoreState(1)
        }
    }

    @Synchronized
    fun stopService() {
        LogUtils.i(TAG, "stopService:$serviceStarted")
        if (serviceStarted) {
            nativeService.stop()
            notifyBackupRestoreState(0)
            serviceStarted = false
        }
    }

    override fun setLogEnabled(enabled: Boolean) {}
    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        throw FileNotFoundException("not support")
    }

    override fun updateSelinuxContext(path: String): Int {
        return -1
    }

    @Synchronized
    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int {
        // If waitForService gave up, the call still reaches nativeService, and its result is
        // returned unchanged.
        ensureServiceRunning()
        return nativeService.setFilePermission(path, mode, uid, gid)
    }

    override fun setFilePermissionWithModePath(path: String, modePath: String, uid: Int, gid: Int): Int {
        return -1
    }

    @Synchronized
    override fun deleteFileOrFolder(path: String): Int {
        ensureServiceRunning()
        return nativeService.deleteFileOrFolder(path)
    }

    @Synchronized
    override fun backup(srcPath: String, destPath: String): Int {
        ensureServiceRunning()
        val backup = nativeService.backup(srcPath, destPath)
        // The negative code is still returned after the restart, so the caller sees the failure
        // even though the service was reset.
        if (backup < 0) restartAppDataNativeService()
        return backup
    }

    @Synchronized
    override fun restore(srcPath: String, destPath: String, linkBackupFiles: Boolean): Int {
        ensureServiceRunning()
        // linkBackupFiles is not passed on; only the two paths reach the native call.
        val restore = nativeService.restore(srcPath, destPath)
        if (restore < 0) restartAppDataNativeService()
        return restore
    }

    override fun rename(srcPath: String, destPath: String): Int {
        return -1
    }

    /**
     * needCompress and excludePaths are ignored here; 0 once archivePackage has written the
     * archive, else -1. The folder to pack is passed first and the archive path second.
     */
    override fun tar(tarZipPath: String, needTarFilePath: String, needCompress: Boolean, excludePaths: Array<out String?>?): Int {
        TarUtils.archivePackage(needTarFilePath, tarZipPath)
        return if (File(tarZipPath).exists()) 0 else -1
    }

    private fun buildExcludeArgs(excludes: Array<String>?): String {
        var exs = ""
        if (excludes != null && excludes.isNotEmpty()) {
            val builder = StringBuilder(" --exclude=")
            for (i in 0..excludes.lastIndex) {
                builder.append(excludes[i])
                if (i != excludes.lastIndex) builder.append(",")
            }
            exs = builder.toString()
        }
        return exs
    }

    override fun unTar(tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<out String?>?): Int {
        // Returns 0 whatever the extraction did; isCompressed and excludePaths are not used.
        TarUtils.extractPackage(tarZipPath, unTarPath)
        return 0
    }

    override fun stopServiceInBackground(): Boolean {
        // Returns true regardless of how stopService turns out.
        CallRecordInfo.runAsync { stopService() }
        return true
    }

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return null
    }

    /**
     * Reached only from backup and restore, which hold the instance monitor. No other synchronized
     * operation can run while the restart polls.
     */
    private fun restartAppDataNativeService() {
        LogUtils.i(TAG, "reStartAppDataNativeService")
        nativeService.stop()
        serviceStarted = false
        waitForService()
    }

    override fun isSupported(): Boolean {
        return false
    }

    fun notifyBackupRestoreState(state: Int) {
        // Looks up setBackupRestoreState by name with one primitive int parameter and invokes it
        // on the app context's package manager.
        ReflectUtils.invokeMethod(
            SdkCompatO2OSApplication.appContext.packageManager, PackageManager::class.java.name,
            "setBackupRestoreState",
            arrayOf(Int::class.javaPrimitiveType),
            arrayOf(state)
        )
    }

    override fun registerCallback(key: String?, myPackageName: String, type: Int, callback: AppDataCallback) {}

    companion object {
        private const val TAG = "AppDataServiceCompatVO"
    }
}
