/*
 * Sets a file's mode, uid and gid, either through the app data service or by reflecting on the
 * hidden android.os.FileUtils.setPermissions, and is open so newer variants can override the
 * routing.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.IFileUtilsCompat
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.feature.FeatureCompat

open class FileUtilsCompatVL : IFileUtilsCompat {

    companion object {
        private const val TAG = "FileUtilsCompatVL"
    }

    /**
     * 如果为Fuse设备:
     * 使用 AppDataServiceCompat的setFilePermission方法.
     *
     * 否则:
     * 使用android.os.FileUtils进行反射setPermissions方法,
     * 返回结果不是int时返回 -1。
     */
    override fun setFilePermissions(path: String, mode: Int, uid: Int, gid: Int): Int {
        return if (FeatureCompat.getInstance().isFuseSupported()) {
            AppDataServiceCompat.getInstance().setFilePermission(path, mode, uid, gid)
        } else {
            // Integer.TYPE is the primitive int class, so the lookup targets the (String, int,
            // int, int) overload; the arguments are boxed into an Any? array in the same order,
            // and any null or non-Int return becomes -1.
            ReflectUtils.invokeMethod(
                null,
                "android.os.FileUtils",
                "setPermissions",
                arrayOf(
                    String::class.java,
                    Integer.TYPE,
                    Integer.TYPE,
                    Integer.TYPE
                ),
                arrayOf<Any?>(path, mode, uid, gid)
            ) as? Int ?: -1
        }
    }
}
