/*
 * Carries out session writes, user-data file lookups, deletes and permission changes through the
 * add-on SessionWriteManager, fetched on each call with the application context. Each operation
 * first calls isSupported(), which queries the manager itself. A caught exception is logged and
 * becomes a no-op, false or null, so a failed call and an unsupported device give the caller the
 * same answer.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.Context
import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import com.oplus.addon.sessionwrite.SessionWriteManager
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import java.io.File

/**
 * Description: 提供OS直接sessionwrite接口的兼容能力
 */

class SessionWriteManagerOSCompatV113 : SessionWriteManagerOSCompat() {

    /**
     * Read once when the instance is built, and passed to every SessionWriteManager lookup in this
     * class.
     */
    private val appContext: Context = OSO2OSApplication.getAppContext()

    /**
     * Reports support only when DeviceUtils.isSupported() holds and the manager also confirms
     * session write. An Exception thrown by either step leaves the answer false.
     */
    override fun isSupported(): Boolean {
        var isSupport = false
        try {
            var isSupportSession = false
            if ( AppUtil.isSupported() ) {
                isSupportSession = SessionWriteManager.getInstance(appContext).isSupportSessionWrite()
            }
            Logger.d(TAG, "supportSession:$isSupportSession")
            isSupport = isSupportSession
        } catch (e: Exception) {
            Logger.error(TAG, "isSupportSessionWrite exception:$e")
        }
        return isSupport
    }

    /**
     * Returns Unit in every case, so a write that was skipped because support is missing, or that
     * threw, leaves no trace but the log. The offset and length are passed on unchecked.
     */
    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
        try {
            if ( isSupported() ) {
                SessionWriteManager.getInstance(appContext).writeToSession(session, name, offsetBytes, lengthBytes, fd)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getAppSystemUserData exception:$e")
        }
    }

    /**
     * A plain string prefix test. If the user-data file is /a/b, then the path /a/b/c.apk returns
     * true. A null path or a null user-data file returns false.
     */
    override fun isInUserDataFile(filePath: String?): Boolean {
        if (isSupported()) {
            val userDataFile = getUserDataFile()
            if (null != userDataFile && null != filePath) {
                return filePath.startsWith(userDataFile.path)
            }
        }
        return false
    }
    /**
     * Catches Throwable, which is wider than the Exception caught elsewhere, so even an Error from
     * reading the add-on's userDataFile yields null.
     */
    override fun getUserDataFile(): File? {
        var fileAppSystemUserData: File? = null
        try {
            if ( isSupported() ) {
                fileAppSystemUserData = SessionWriteManager.getInstance(appContext).userDataFile
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "getAppSystemUserData exception:$e")
        }
        return fileAppSystemUserData
    }
    /**
     * Returns false both when the device is unsupported and when the add-on call throws, so a
     * false result does not say which of the two happened.
     */
    override fun deleteFile(file: File): Boolean {
        var isDelete = false
        try {
            if (isSupported()) {
                isDelete = SessionWriteManager.getInstance(appContext).deleteFile(file)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "deleteFile exception:$e")
        }
        return isDelete
    }

    /**
     * As with deleteFile, false covers both an unsupported device and an exception from the add-on
     * chmod call.
     */
    override fun chmodFile(file: File): Boolean {
        var isChmod = false
        try {
            if (isSupported()) {
                isChmod = SessionWriteManager.getInstance(appContext).chmodFile(file)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "chmodFile exception:$e")
        }
        return isChmod
    }

    companion object {
        private const val TAG = "SessionWriteManagerOSCompatV113"
    }

}
