/*
 * Changes a file's mode and owner, either through the app data service or by calling
 * FileUtilsNative directly.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.compat.os.FileUtilsNative

class FileUtilsCompatV113 : FileUtilsCompatVL() {

    companion object {
        private const val TAG = "FileUtilsCompatV113"
    }
    override fun setFilePermissions(path: String, mode: Int, uid: Int, gid: Int): Int {
        // This override swaps the inherited FUSE check for the DeviceUtils test; an exception from
        // the native call is logged and gives -1, the same failure value the reflective parent
        // uses.
        return if (DeviceUtils.shouldUseAppDataService()) {
            AppDataServiceCompat.getInstance().setFilePermission(path, mode, uid, gid)
        } else {
            try {
                FileUtilsNative.setPermissions(path, mode, uid, gid)
            } catch (e: Exception) {
                LogUtils.w(TAG, "setPermissions exception:$e")
                -1
            }
        }
    }
}
