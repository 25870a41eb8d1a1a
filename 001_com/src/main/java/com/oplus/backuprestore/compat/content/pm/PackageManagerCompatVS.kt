/*
 * Extends PackageManagerCompatV113 for Android S with one override, canAccessPath, which calls the
 * vendor fixupAppData method through reflection on the inherited OplusPackageManager.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * 该类兼容 Build.VERSION_CODES.S 及以上版本
 */
@TargetApi(Build.VERSION_CODES.S)
open class PackageManagerCompatVS(context: Context) : PackageManagerCompatV113(context) {

    companion object {
        const val LOG_TAG4 = "PackageManagerCompatVS"
    }

    override fun canAccessPath(pkgName: String, relativePath: String, userId: Int): Boolean {
        var result = false
        // On the new-device flow nothing is invoked and false is returned.
        if (DeviceUtilCompat.getInstance().isNewDeviceFlow) {
            LogUtils.e(LOG_TAG4, "fixupAppData, is third phone")
        } else {
            try {
                // The method is looked up by its exact (String, String, int) signature; a null or
                // non-Boolean result becomes false, and any exception is logged and also yields
                // false.
                result = ReflectUtils.invokeMethod(
                    oplusPackageManager,
                    "android.content.pm.OplusPackageManager",
                    "fixupAppData",
                    arrayOf(
                        String::class.java,
                        String::class.java,
                        Integer.TYPE
                    ),
                    arrayOf<Any?>(pkgName, relativePath, userId)
                ) as? Boolean ?: false
            } catch (er: Exception) {
                LogUtils.w(LOG_TAG4, "fixupAppData exception: $er")
            }
        }
        return result
    }
}
