/*
 * Changes file ownership and mode in one of two ways. It goes through AppDataServiceCompat when
 * FeatureCompat reports support. Otherwise it calls the hidden static
 * android.os.FileUtils.setPermissions(String, int, int, int) by reflection.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.feature.FeatureCompat

class FileUtilsOSCompatVL : FileUtilsOSCompat() {
    companion object {
    }

    override fun setPermissions(path: String, uid: Int, gid: Int, mode: Int): Int {
        // The reflective result becomes -1 whenever it is null or not an Int. No exception is
        // caught in this method.
        return if (FeatureCompat.getInstance().isSupported()) {
            AppDataServiceCompat.getInstance().setPermissions(path, uid, gid, mode)
        } else {
            (ReflectionUtils.invokeMethod(
                null,
                "android.os.FileUtils",
                "setPermissions",
                arrayOf(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                ),
                arrayOf(path, uid, gid, mode)
            ) as? Int) ?: -1
        }
    }
}
