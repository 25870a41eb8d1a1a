/*
 * Adds the 11.3-level behaviour on top of the R-level class. setAppEnabled writes through
 * com.oplus.compat.a.a.d.a, isAppFrozen asks the lazily built opm handle for a freeze state, and
 * getAppInfo scans a per-user list when the user is 999. The opm handle is shared with subclasses,
 * which call into it by reflection.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.OplusPackageManager
import android.content.pm.PackageManager
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

open class PackageManagerOSCompatV113(val context: Context) : PackageManagerOSCompatVR(context) {

    companion object {
        private const val TAG = "PackageManagerOSCompatV113"
    }

    /**
     * 设置应用的 是否启用， 同用户才有效
     * @param pkgName 包名
     * @param enabled true 设置为启用, false 设置为 禁用
     */
    override fun setAppEnabled(pkgName: String, enabled: Boolean) {
        try {
            // The current state is read first so that nothing is written when it already matches.
            // For example, enabled = true on a DEFAULT state still differs from ENABLED and is
            // written.
            val current = packageManager.getApplicationEnabledSetting(pkgName)
            val newState = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            if (current == newState) {
                return
            }
            // Any exception from this write is logged and swallowed, so callers get no failure
            // signal.
            com.oplus.compat.a.a.d.a(context, pkgName, newState, 0)
        } catch (e: Exception) {
            Logger.error(TAG, "setApplicationEnable exception:$e")
        }
    }

    /**
     * The handle is created on the first read of opm. The third-party check in isAppFrozen returns
     * before any read, so that path never builds it.
     */
    private val opmLazy = lazy { OplusPackageManager(context) }

    protected val opm: OplusPackageManager by opmLazy

    /**
     * 判断应用是否被冻结
     */
    override fun isAppFrozen(appInfo: ApplicationInfo): Boolean {
        if (DeviceUtilCompat.instance.isThirdPartyPhone()) {
            return false
        }
        var isFrozen = false
        try {
            // An exception from this query leaves isFrozen false, so errors read as not frozen.
            val pkgState = opm.getOplusFreezePackageState(appInfo.packageName,0)
            Logger.d(TAG,"isAppFrozen package: "+appInfo.packageName+", state:"+pkgState)
            // 状态 2 表示应用已冻结
            isFrozen = pkgState == 2
        } catch (e: Exception) {
            Logger.d(TAG, "isAppFrozen exception. pkg:${appInfo.packageName}, e:$e")
        }
        return isFrozen
    }

    /**
     * 获取应用信息 [android.content.pm.ApplicationInfo],为空时返回 null
     * @param pkgName 包名
     * @param userId 用户ID
     */
    override fun getAppInfo(pkgName: String, userId: Int): ApplicationInfo? {
        // 999 为多开应用所在的用户
        if (userId == 999) {
            try {
                val packageManager = packageManager
                // Only the first entry whose packageName matches is returned. A null list, no
                // match or an exception all fall through to the final null.
                val installedApps = com.oplus.compat.a.a.d.a(packageManager, 0, userId)
                installedApps?.forEach {
                    if (it.packageName == pkgName) {
                        return it
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "getAppInfo exception: $e")
            }
        } else {
            try {
                return packageManager.getApplicationInfo(pkgName, 0)
            } catch (e: Exception) {
                Logger.error(TAG, "getAppInfo exception: $e")
            }
        }
        return null
    }
}
