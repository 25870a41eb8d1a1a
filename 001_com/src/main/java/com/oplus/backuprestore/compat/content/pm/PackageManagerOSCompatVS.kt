/*
 * Android S-level implementation. On top of the 11.3 behaviour it adds fixupAppData, which calls a
 * method of that name on the inherited opm handle by reflection.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.Context
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

open class PackageManagerOSCompatVS(context: Context) : PackageManagerOSCompatV113(context) {

    companion object {
        private const val TAG = "PackageManagerOSCompatVS"
    }

    /**
     * 修复应用数据目录
     *
     * @param pkgName 应用包名
     * @param relativePath 应用数据的相对路径
     * @param userId 用户ID
     */
    override fun fixupAppData(pkgName: String, relativePath: String, userId: Int): Boolean {
        // Third-party phones skip the call and report false.
        if (DeviceUtilCompat.instance.isThirdPartyPhone()) {
            Logger.w(TAG, "fixupAppData, is third phone")
            return false
        }
        return try {
            // Int::class.java is the primitive int type, which the lookup needs to match. A null
            // or non-Boolean return and any exception all become false.
            ReflectionUtils.invokeMethod(opm, "android.content.pm.OplusPackageManager", "fixupAppData",
                arrayOf(
                    String::class.java, String::class.java,
                    Int::class.java
                ),
                arrayOf(pkgName, relativePath, userId)
            ) as? Boolean ?: false
        } catch (e: Exception) {
            Logger.error(TAG, "fixupAppData exception: $e")
            false
        }
    }
}
