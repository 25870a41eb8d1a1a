/*
 * Drives the app data work through a system binder service looked up by name, keeping the binder,
 * its IOplusAppDataService proxy and a started flag between calls. Every file operation first runs
 * startService, which connects and calls start() on the service with timed retries, then checks
 * that both binder and proxy are present before making the remote call. Remote failures and a
 * missing service are logged and reported as -1 or null instead of being thrown. stopService tells
 * the service to stop and clears the cached connection so that the next operation connects afresh.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.os.ServiceManagerCompat
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import com.oplus.exsystemservice.appdata.OPlusFileWrapper

/**
 * App data服务OSCompatV113
 * @property mBinder [IBinder?]
 * @property mStarted [Boolean]
 */
class AppDataServiceOSCompatV113 : AppDataServiceOSCompat() {
    /**
     * Set only from connectAndStartService results and cleared by stopService.
     */
    private var mStarted = false
    private var mBinder: IBinder? =null
    private var mAppDataService: IOplusAppDataService? = null

    // volatile
    @Volatile
    private var mStartChecked = false

    // lock
    private val mLock: Object = Object()


    /**
     * Connects on the first call only; afterwards it returns the cached flag, which stays false
     * after a failed start until stopService resets the check.
     */
    override fun isServiceStarted(): Boolean {
        // start the service before if necessary
        if (!mStartChecked) {
            startService()
            mStartChecked = true
        }
        return mStarted
    }

    override fun startService() {
        // Returns at once when already started, so operations that call ensureStarted pay for the
        // retry loop only while the service is down.
        if (mStarted)  return
        synchronized(mLock) {
            // One attempt before the loop; the loop still waits WAIT_TIME before its next attempt,
            // but connectAndStartService then returns true at once for a live connection, so a
            // successful first attempt costs one 500 ms wait.
            mStarted = connectAndStartService()
            var max = WAIT_N // retry up to WAIT_N + 1 times
            while (max >= 0){
                max--
                try {
                    // Waiting on mLock releases it while sleeping; with WAIT_N of 10 the loop
                    // makes up to 11 waits, about 5.5 s, after the first attempt. An interrupt
                    // only ends the current wait early.
                    mLock.wait(WAIT_TIME) // wait to 500 ms
                } catch (e : InterruptedException) {
                }
                mStarted = connectAndStartService()
                if (mStarted) {
                    break
                }
            }
        }
    }

    override fun stopService(): Boolean {
        val service = mAppDataService
        // Without a connection there is nothing to stop remotely, so the flags are reset and
        // success is reported.
        if ((mBinder == null) || (service == null)) {
            Logger.w(TAG, "stopAppDataService, service is null")
            mStarted = false
            mStartChecked = false
            return true
        }
        var result = false
        try {
            // A RemoteException leaves result false, but the connection is still dropped below.
            result = service.stop()
        } catch (e: RemoteException) {
            Logger.w(TAG, "stopAppDataService exception:$e")
        }
        Logger.d(TAG, "stopAppDataService result:$result")
        mStarted = false
        mStartChecked = false
        // Clearing binder and proxy makes isServiceReady false and forces connectAndStartService
        // to fetch a new binder next time.
        mBinder = null
        mAppDataService = null
        return result
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        ensureStarted()
        // Readiness only checks that binder and proxy exist; it does not require that start()
        // returned 0.
        if(!isServiceReady()) {
            Logger.w(TAG, "openAppDataFile, service not started")
            return null
        }
        return try {
            mAppDataService?.openAppDataFile(path);
        } catch (e: Exception) {
            Logger.w(TAG, "openAppDataFile, exception:$e");
            null
        }
    }

    override fun getAppDataFileList(path: String): List<OPlusFileWrapper>? {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "getAppDataFileList, service not started")
            return null
        }
        return try {
            mAppDataService?.getAppDataFileList(path);
        } catch (e: Exception) {
            Logger.w(TAG, "getAppDataFileList, exception:$e");
            null
        }
    }

    override fun rename(srcPath: String, destPath: String): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "rename, service not started")
            return -1
        }
        return try {
            mAppDataService?.rename(srcPath, destPath) ?: -1;
        } catch (e: Exception) {
            Logger.w(TAG, "rename, exception:$e");
            -1
        }
    }

    override fun backup(srcPath: String, destPath: String): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "backup, service not started")
            return -1
        }
        return try {
            mAppDataService?.backup(srcPath, destPath) ?: -1;
        } catch (e: Exception) {
            Logger.w(TAG, "backup, exception:$e");
            -1
        }
    }

    override fun restore(srcPath: String, destPath: String, force: Boolean): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "restore, service not started")
            return -1
        }
        return try {
            // Without force the rename is tried first, repeating the start and readiness checks; a
            // negative result from either path leads to one call to the service's restore.
            // Example: force false, rename returns -1, so restore(srcPath, destPath) decides the
            // result.
            var result = if (force) {
                mAppDataService?.restore(srcPath, destPath) ?: -1
            } else {
                rename(srcPath, destPath)
            }
            if (result < 0) {
                Logger.w(TAG, "restore first fail, use restore try again. force:$force");
                result = mAppDataService?.restore(srcPath, destPath) ?: -1;
            }
            result
        } catch (e: Exception) {
            Logger.w(TAG, "restore, exception:$e");
            -1
        }
    }

    override fun deleteFileOrFolder(path: String): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "deleteFileOrFolder, service not started")
            return -1
        }
        return try {
            mAppDataService?.deleteFileOrFolder(path) ?: -1;
        } catch (e: Exception) {
            Logger.w(TAG, "deleteFileOrFolder, exception:$e");
            -1
        }
    }

    override fun setFilePermission(path: String, userId: Int, groupId: Int, modle: Int): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "setFilePermission, service not started")
            return -1
        }
        return try {
            mAppDataService?.setFilePermission(path, userId, groupId, modle) ?: -1;
        } catch (e: Exception) {
            Logger.w(TAG, "setFilePermission, exception:$e");
            -1
        }
    }

    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        reTar: Boolean,
        exclude: Array<String>?
    ): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "tar, service not started")
            return -1
        }
        return try {
            // The service call takes needTarFilePath before tarZipPath, the reverse of this
            // method's parameter order.
            mAppDataService?.tar(needTarFilePath, tarZipPath, reTar, exclude) ?: -1;
        } catch (e: Exception) {
            Logger.w(TAG, "tar, exception:$e");
            -1
        }
    }

    override fun unTar(
        tarZipPath: String,
        unTarPath: String,
        rename: Boolean,
        exclude: Array<String>?
    ): Int {
        ensureStarted()
        if(!isServiceReady()) {
            Logger.w(TAG, "unTar, service not started")
            return -1
        }
        return try {
            mAppDataService?.unTar(tarZipPath, unTarPath, rename, exclude) ?: -1;
        } catch (e: Exception) {
            Logger.w(TAG, "unTar, exception:$e");
            -1
        }
    }

    private fun connectAndStartService(): Boolean {
        // Reuses the existing connection while started, its binder is alive and the interface is set.
        if (mStarted && mBinder?.isBinderAlive == true && mAppDataService != null){
            return true
        }

        var started = false
        // The binder is overwritten on every attempt, so a failed lookup leaves mBinder null and
        // isServiceReady false.
        mBinder = ServiceManagerCompat.getInstance().getService("oplus_app_data_service")
        if (mBinder != null) {
            // The cached interface is kept only while it still wraps the fetched binder.
            if (mAppDataService == null || mAppDataService?.asBinder() != mBinder) {
                mAppDataService = IOplusAppDataService.Stub.asInterface(mBinder)
            }
            if (mAppDataService != null) {
                try {
                    // start() reports success as 0; any other value or a RemoteException leaves
                    // started false so startService retries.
                    started = (0 == mAppDataService!!.start())
                    Logger.d(TAG, "startAppDataServiceIfNecessary, started:$started")
                } catch (e: RemoteException) {
                    Logger.w(TAG, "startAppDataServiceIfNecessary exception:$e")
                }
            } else {
                Logger.w(TAG, "startAppDataServiceIfNecessary, appDataService is null")
            }
        }
        return started
    }

    private fun isServiceReady(): Boolean {
        return !((mBinder == null) or (mAppDataService == null))
    }

    private fun ensureStarted() {
        startService()
    }

    companion object {
        private const val TAG = "AppDataServiceOSCompatV113"
        /**
         * WAIT_N and WAIT_TIME give 11 retry passes of 500 ms each in startService.
         */
        private const val WAIT_N = 10
        private const val WAIT_TIME = 500L
    }

}
