/*
 * Adds vendor package-manager features on top of PackageManagerCompatVR for Android R and later.
 * Apps are enabled or disabled through PackageManagerNative, cloned apps are resolved under user
 * 999, and the freeze state of packages is read and changed. It builds its own OplusPackageManager
 * lazily, separate from the private one in VR, and exposes it so subclasses can reuse it. On the
 * new-device flow reported by DeviceUtilCompat, the freeze calls are skipped. Failures are logged
 * and turned into null or false.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.OplusPackageManager
import android.content.pm.PackageManager
import android.os.Build
import com.oplus.compat.content.pm.PackageManagerNative
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompat
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * 该类兼容 Build.VERSION_CODES.R 及以上版本
 */
@TargetApi(Build.VERSION_CODES.R)
open class PackageManagerCompatV113(val context: Context) : PackageManagerCompatVR(context) {

    companion object {
        const val LOG_TAG3 = "PackageManagerCompatV113"
        private fun createOplusPackageManager(compat: PackageManagerCompatV113): OplusPackageManager {
            return OplusPackageManager(compat.context)
        }
    }

    /**
     * Built on first access and cached for the life of this object; public so subclasses can hand
     * it to reflective calls.
     */
    val oplusPackageManager: OplusPackageManager by lazy { createOplusPackageManager(this) }

    /**
     * Follows the same flow as the parent but writes through PackageManagerNative. For example,
     * enabled=true on an app already in the ENABLED state makes no call, while an app in the
     * DEFAULT state is still written.
     */
    override fun setPackageSuspended(packageName: String?, enabled: Boolean) {
        if (packageName == null) {
            return
        }
        try {
            val state = packageManager.getApplicationEnabledSetting(packageName)
            val destState =
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            if (state == destState) {
                return
            }
            PackageManagerNative.setEnabledSetting(context, packageName, destState, 0)
        } catch (e: Exception) {
            LogUtils.w(LOG_TAG3, "setApplicationEnable exception:$e")
        }
    }

    override fun getApplicationInfo2(pkgName: String, userId: Int): ApplicationInfo? {
        var packInfo: ApplicationInfo? = null
        // 999 is the user id of cloned (multi-app) packages
        if (userId == 999) {
            try {
                // Only packages found in the multi-app list are looked up; a name not in the list,
                // a null list or any exception all give null.
                val multiAppPkgList = MultiAppManagerCompat.getInstance().getMultiAppList2()
                if (multiAppPkgList != null) {
                    for (pkg in multiAppPkgList) {
                        if (pkgName == pkg) {
                            val launcherApps =
                                context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                            // The clone lives under user 999, so it is resolved through
                            // LauncherApps with that user handle rather than the caller's
                            // PackageManager.
                            return launcherApps.getApplicationInfo(
                                pkg, 0, UserHandleCompat.getInstance().createUserHandle(
                                    999
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.w(LOG_TAG3, "getAppInfo exception: $e")
            }
            return null
        }
        try {
            packInfo = packageManager.getApplicationInfo(pkgName, 0)
        } catch (e: Exception) {
            LogUtils.w(LOG_TAG3, "getAppInfo exception: $e")
        }
        return packInfo
    }

    override fun isAppHidden(appInfo: ApplicationInfo): Boolean {
        // On the new-device flow the freeze state is not queried and the app counts as not hidden.
        if (!DeviceUtilCompat.getInstance().isNewDeviceFlow) {
            try {
                val state =
                    oplusPackageManager.getOplusFreezePackageState(appInfo.packageName, 0 /*User.OWNER*/)
                LogUtils.d(
                    LOG_TAG3,
                    "isAppFrozen package: " + appInfo.packageName + ", state:" + state
                )
                // state 2 means the package is frozen
                return state == 2
            } catch (e: Exception) {
                LogUtils.d(
                    LOG_TAG3,
                    "isAppFrozen exception. pkg:" + appInfo.packageName + ", e:" + e
                )
            }
        }
        return false
    }

    override fun isPackageAccessAllowed(
        needFreeze: Boolean,
        packageName: String?,
        userId: Int,
        callingPkg: String
    ): Boolean {
        // A null or blank name, or the new-device flow, returns false without touching the freeze
        // state.
        if (packageName.isNullOrBlank() || DeviceUtilCompat.getInstance().isNewDeviceFlow
        ) {
            return false
        }
        // runCatching is inline, so the return true inside it leaves the whole method; the final
        // return false is reached only when the freeze call threw.
        runCatching {
            if (needFreeze) {
                val result = oplusPackageManager.oplusFreezePackage(
                    packageName, userId,
                    2, 0, callingPkg
                )
                LogUtils.v(LOG_TAG3, "oplusFreezePackage " + packageName + "  result:" + result)
            } else {
                val result = oplusPackageManager.oplusUnFreezePackage(
                    packageName, userId,
                    1, 0, callingPkg
                )
                LogUtils.i(LOG_TAG3, "oplusUnFreezePackage " + packageName + "  result:" + result)
            }
            // Success here means only that no exception was thrown; the freeze or unfreeze result
            // is logged but not checked.
            return true
        }.onFailure {
            LogUtils.e(
                LOG_TAG3,
                "setFreezePkg $packageName-$userId needFreeze:$needFreeze err $it"
            )
        }
        return false
    }
}
