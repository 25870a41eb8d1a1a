/*
 * Gives the Android 5.0-level package manager operations, built on the platform PackageManager
 * taken from the context. Queries catch exceptions and turn them into a neutral result: null,
 * false, or true for isAppEnabled. Size queries reach hidden methods by reflection and report
 * through observer stubs instead of a return value. Subclasses reuse the protected packageManager
 * field and override setAppEnabled, isAppFrozen, getAppInfo and fixupAppData.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.graphics.drawable.Drawable
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

/**
 * Android5.0
 */
open class PackageManagerOSCompatVL(context: Context): PackageManagerOSCompat() {

    companion object {
        private const val TAG = "PackageManagerOSCompatVL"
    }

    /**
     * Protected so that the R, 11.3 and S subclasses issue their own calls through the same
     * instance.
     */
    protected val packageManager: PackageManager = context.packageManager as PackageManager

    /**
     * 设置应用的 是否启用， 同用户才有效
     * @param pkgName 包名
     * @param enabled true 设置为启用, false 设置为 禁用
     */
    override fun setAppEnabled(pkgName: String, enabled: Boolean) {
        try {
            // Reading first skips the write when the state already matches. For example, enabled =
            // false on a DEFAULT app gives DISABLED, which differs, so the write goes ahead. Flags
            // 0 sets none of the optional flags, such as DONT_KILL_APP.
            val current = packageManager.getApplicationEnabledSetting(pkgName)
            val newState = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            if (current == newState) {
                return
            }
            packageManager.setApplicationEnabledSetting(pkgName, newState, 0)
        } catch (e: Exception) {
            Logger.error(TAG, "setApplicationEnable exception:$e")
        }
    }

    /**
     * 获取安装包的[android.content.pm.PackageInfo]为空时返回 null
     * @param pkgName 包名
     */
    override fun getPackageInfo(pkgName: String): PackageInfo? {
        return try {
            // An unknown package throws here and becomes null.
            packageManager.getPackageInfo(pkgName, 0)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取应用信息 [android.content.pm.ApplicationInfo],为空时返回 null
     * @param pkgName 包名
     * @param userId 用户ID
     */
    override fun getAppInfo(pkgName: String, userId: Int): ApplicationInfo? {
        // 999 为多开应用所在的用户
        if (userId == 999) {
            // At this level user 999 is never looked up, and the result is always null.
            Logger.error(TAG, "can not get multi app in Android L, return null")
        } else {
            try {
                // The userId is not passed on, so the lookup runs with flags 0 for the package
                // manager's own user.
                return packageManager.getApplicationInfo(pkgName, 0)
            } catch (e: Exception) {
                Logger.error(TAG, "getAppInfo exception: $e")
            }
        }
        return null
    }

    /**
     * 返回应用是否启用
     * @param pkgName 包名
     * @return 查询失败时返回 true
     */
    override fun isAppEnabled(pkgName: String): Boolean {
        // An explicit ENABLED state and the DEFAULT state both count as enabled.
        return try {
            // DISABLED, DISABLED_USER and DISABLED_UNTIL_USED all give false. An unknown package
            // lands in the catch and reads as enabled.
            val state = packageManager.getApplicationEnabledSetting(pkgName)
            state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        } catch (e: Exception) {
            true
        }
    }

    override fun getPackageSize(pkgName: String, callback: PackageStatsCallback?) {
        try {
            // Results arrive through the observer's onGetStatsCompleted. If the reflective call
            // throws, the callback is never invoked.
            val observer: IPackageStatsObserver = SizeInfoObserver(callback)
            ReflectionUtils.invokeMethod(packageManager, "android.content.pm.PackageManager",
                    "getPackageSizeInfo", arrayOf(String::class.java, IPackageStatsObserver::class.java),
                    arrayOf(pkgName, observer))
        } catch (e: Exception) {
            Logger.error(TAG, "getPackageSizeInfo pkg:$pkgName, exception:$e")
        }
    }

    override fun getPackageSizeAsUser(pkgName: String, userId: Int, callback: PackageStatsCallback?) {
        try {
            val statsObserver: IPackageStatsObserver = SizeInfoUserObserver(callback)
            // The reflective lookup needs the primitive int type to match. javaPrimitiveType is
            // non-null for Int, so the fallback after ?: is not taken.
            ReflectionUtils.invokeMethod(packageManager, "android.content.pm.PackageManager",
                    "getPackageSizeInfoAsUser", arrayOf(String::class.java, Int::class.javaPrimitiveType ?: Int::class.java, IPackageStatsObserver::class.java),
                    arrayOf(pkgName, userId, statsObserver))
        } catch (e: Exception) {
            Logger.error(TAG, "getPackageSizeInfoAsUser pkg:$pkgName, exception:$e")
        }
    }

    /**
     * 【同用户】 获取应用程序的label.
     * param pkgName 应用程序包名.
     */
    override fun getAppLabel(pkgName: String): String? {
        return try {
            // Uses the single-argument getAppInfo overload of the base type. A null
            // ApplicationInfo yields null without loading a label.
            getAppInfo(pkgName)?.let {
                packageManager.getApplicationLabel(it)
            }?.toString()
        } catch (e: Exception) {
            Logger.w(TAG, "getApplicationLabel exception:$e")
            null
        }
    }

    /**
     * 【同用户】 获取应用程序的icon.
     * param pkgName 应用程序包名.
     */
    override fun getAppIcon(pkgName: String): Drawable? {
        return try {
            // The icon is loaded only when the app was found; otherwise the result is null.
            getAppInfo(pkgName)?.let {
                it.loadIcon(packageManager)
            }
        } catch (e: Exception) {
            Logger.w(TAG, "loadIcon exception:$e")
            null
        }
    }

    /**
     * 判断应用是否被冻结
     */
    override fun isAppFrozen(appInfo: ApplicationInfo): Boolean {
        // There is no freeze query at this level; V113 overrides this.
        return false
    }

    override fun fixupAppData(pkgName: String, relativePath: String, userId: Int): Boolean {
        // Always false here; only the S-level subclass does real work.
        return false
    }

    /**
     * Both observers only forward the stats and the success flag. With a null callback the result
     * is dropped.
     */
    private class SizeInfoObserver(private val callback: PackageStatsCallback?) : IPackageStatsObserver.Stub() {
        override fun onGetStatsCompleted(pkgStats: PackageStats?, succeeded: Boolean) {
            callback?.onGetStatsCompleted(pkgStats, succeeded)
        }
    }

    private class SizeInfoUserObserver(private val callback: PackageStatsCallback?) : IPackageStatsObserver.Stub() {
        override fun onGetStatsCompleted(pkgStats: PackageStats?, succeeded: Boolean) {
            callback?.onGetStatsCompleted(pkgStats, succeeded)
        }
    }
}
