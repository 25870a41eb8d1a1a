/*
 * Provides the app data operations on systems without the OS 11.3 service by driving an
 * AppDataNativeService, started by setting the PackageManager backup and restore state through
 * reflection and polling until the native side reports it is running. Backup and restore restart
 * the native service after a negative result, tar and untar run locally through TarUtils, and the
 * remaining calls give fixed answers or throw. Native operations are serialized on the object's
 * monitor, while the start loop holds its own lock mLock.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.common.utils.TarUtils
import java.io.FileNotFoundException
import kotlin.concurrent.thread

/**
 * App data服务OSCompatVO
 *
 * @property mStarted [Boolean]
 * @property mNativeService [AppDataNativeService]
 */
class AppDataServiceOSCompatVO : AppDataServiceOSCompat() {
    private var mStarted = false
    private val mNativeService: AppDataNativeService = AppDataNativeService()

    // lock
    private val mLock: Object = Object()

    override fun startService() {
        if (mStarted)  return
        synchronized(mLock) {
            var max = WAIT_N // retry up to WAIT_N + 1 times
            while (max >= 0){
                max--
                startAppDataServiceIfNecessary()
                try {
                    mLock.wait(WAIT_TIME) // wait to 500 ms
                } catch (e : InterruptedException) {
                }
                // Only the native service's own report sets mStarted; with WAIT_N of 10 there are
                // up to 11 passes, roughly 5.5 s, before giving up with mStarted false.
                mStarted = mNativeService.isStarted()
                if(mStarted) {
                    Logger.d(TAG, "isServiceStarted:$mStarted")
                    break
                }
            }
        }
    }

    private fun startAppDataServiceIfNecessary(){
        if (!mStarted){
            Logger.d(TAG, "startAppDataServiceIfNecessary:$mStarted")
            // The state is set to 0 and then to 1 on every attempt, not only the first.
            setBackupRestoreState(0)
            setBackupRestoreState(1)
        }
    }

    override fun stopService(): Boolean {
        // Stopping runs on a background thread, so the returned true does not reflect whether the
        // native stop has happened yet.
        thread {
            stopNativeService()
        }
        return true
    }

    @Synchronized
    private fun stopNativeService() {
        Logger.d(TAG, "stopService:$mStarted")
        if (mStarted) {
            mNativeService.stop()
            setBackupRestoreState(0)
            mStarted = false
        }
    }

    /**
     *设置备份恢复状态
     *
     * @param state
     */
    private fun setBackupRestoreState(state: Int){
        ReflectionUtils.invokeMethod(
            OSO2OSApplication.getAppContext().packageManager,
            "android.content.pm.PackageManager",
            "setBackupRestoreState",
            arrayOf(Int::class.java),
            arrayOf(state))
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        throw FileNotFoundException("not support")
    }

    @Synchronized
    override fun backup(srcPath: String, destPath: String): Int {
        ensureStarted()
        val result : Int = mNativeService.backup(srcPath, destPath);
        if (result < 0) {
            restartNativeService()
        }
        return result
    }

    @Synchronized
    override fun restore(srcPath: String, destPath: String, force: Boolean): Int {
        ensureStarted()
        val result : Int = mNativeService.restore(srcPath, destPath)
        if (result < 0) {
            restartNativeService()
        }
        return result
    }

    @Synchronized
    override fun deleteFileOrFolder(path: String): Int {
        ensureStarted()
        return mNativeService.deleteFileOrFolder(path)
    }

    @Synchronized
    override fun setFilePermission(path: String, userId: Int, groupId: Int, modle: Int): Int {
        ensureStarted()
        return mNativeService.setFilePermission(path, userId, groupId, modle)
    }


    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        reTar: Boolean,
        exclude: Array<String>?
    ): Int {
        // reTar and exclude are ignored, and 0 is returned whatever TarUtils does unless it
        // throws.
        TarUtils.tar(needTarFilePath, tarZipPath)
        return 0
    }

    override fun unTar(
        tarZipPath: String,
        unTarPath: String,
        rename: Boolean,
        exclude: Array<String>?
    ): Int {
        TarUtils.untar(tarZipPath, unTarPath)
        return 0
    }

    private fun ensureStarted(){
        startService()
    }

    private fun restartNativeService(){
        Logger.d(TAG, "reStartAppDataNativeService")
        // Clearing mStarted before startService is what lets it run its loop again instead of
        // returning at once.
        mNativeService.stop()
        mStarted = false
        startService()
    }

    override fun rename(srcPath: String, destPath: String): Int {
        return -1
    }

    /**
     * Always false, so AppDataServiceOSCompat reports this delegate as not started even while the
     * native service runs.
     */
    override fun isServiceStarted(): Boolean {
        return false
    }

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return null
    }

    companion object {
        private const val TAG = "AppDataServiceOSCompatVO"
        private const val WAIT_N = 10
        private const val WAIT_TIME = 500L
    }
}
