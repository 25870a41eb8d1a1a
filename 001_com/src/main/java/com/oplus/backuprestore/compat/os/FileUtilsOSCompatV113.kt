/*
 * Changes file ownership and mode in one of two ways. It uses AppDataServiceCompat when
 * DeviceUtils.shouldUseAppDataService() returns true, and otherwise calls b.a directly with the
 * same four arguments.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.compat.e.b

class FileUtilsOSCompatV113 : FileUtilsOSCompat() {

    companion object {
        private const val TAG = "FileUtilsOSCompatV113"
    }

    override fun setPermissions(path: String, uid: Int, gid: Int, mode: Int): Int {
        return if (AppUtil.shouldUseAppDataService()) {
            AppDataServiceCompat.getInstance().setPermissions(path, uid, gid, mode)
        } else {
            try {
                b.a(path, uid, gid, mode)
            } catch (e: Exception) {
                // Only the direct b.a path is wrapped in try. Its exceptions are logged and mapped
                // to -1.
                Logger.d(TAG, "setPermissions exception:$e")
                -1
            }
        }
    }
}
