package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 现有文件为基类 拓展时 需继承
 */
open class PackageManagerOSCompat : PackageManagerCompat() {

    @Volatile
    private var cachedImpl: PackageManagerOSCompat? = null

    /**
     * Branch order matters: the S check comes first so S devices get the VS class even if they
     * also report 11.3, and 11.3 is tested before the plain R check.
     */
    private fun resolveImpl(): PackageManagerOSCompat? {
        if (cachedImpl == null) {
            cachedImpl = when {
                AppUtil.isAtLeastS() -> PackageManagerOSCompatVS(OSO2OSApplication.context)
                OSVersionCompat.getInstance().isOsVersion11_3() -> PackageManagerOSCompatV113(OSO2OSApplication.context)
                AppUtil.isAtLeastR() -> PackageManagerOSCompatVR(OSO2OSApplication.context)
                else -> PackageManagerOSCompatVL(OSO2OSApplication.context)
            }
        }
        return cachedImpl
    }

    /**
     * 设置应用的 是否启用， 同用户才有效
     * @param pkgName 包名
     * @param enabled true 设置为启用, false 设置为 禁用
     */
    override fun setAppEnabled(pkgName: String, enabled: Boolean) {
        // Every delegate below goes through resolveImpl(); a null result makes setters no-ops and
        // queries return null or false.
        resolveImpl()?.setAppEnabled(pkgName, enabled)
    }

    /**
     * 获取安装包的[android.content.pm.PackageInfo]为空时返回 null
     * @param pkgName 包名
     */
    override fun getPackageInfo(pkgName: String): PackageInfo? {
        return resolveImpl()?.getPackageInfo(pkgName)
    }

    /**
     * 获取应用信息 [android.content.pm.ApplicationInfo],为空时返回 null
     * @param pkgName 包名
     * @param userId 用户ID
     */
    override fun getAppInfo(pkgName: String, userId: Int): ApplicationInfo? {
        return resolveImpl()?.getAppInfo(pkgName, userId)
    }

    /**
     * 返回应用是否启用
     * @param pkgName 包名
     */
    override fun isAppEnabled(pkgName: String): Boolean {
        // This wrapper reports false when no implementation is resolved, while the VL
        // implementation reports true when the query throws.
        return resolveImpl()?.isAppEnabled(pkgName) ?: false
    }

    /**
     * 判断应用是否被冻结
     */
    override fun isAppFrozen(appInfo: ApplicationInfo): Boolean {
        return resolveImpl()?.isAppFrozen(appInfo) ?: false
    }

    /**
     * 获取应用大小, 同用户可用
     * @param pkgName 包名
     * @param callback 结果回调
     */
    override fun getPackageSize(pkgName: String, callback: PackageStatsCallback?) {
        resolveImpl()?.getPackageSize(pkgName, callback)
    }

    /**
     * 获取应用大小，跨用户可用
     * @param pkgName 包名
     * @param userId 用户ID
     * @param callback 结果回调
     */
    override fun getPackageSizeAsUser(pkgName: String, userId: Int, callback: PackageStatsCallback?) {
        resolveImpl()?.getPackageSizeAsUser(pkgName, userId, callback)
    }

    /**
     * 【同用户】 获取应用程序的label.
     * param pkgName 应用程序包名.
     */
    override fun getAppLabel(pkgName: String): String? {
        return resolveImpl()?.getAppLabel(pkgName)
    }

    /**
     * 【同用户】 获取应用程序的icon.
     * param pkgName 应用程序包名.
     */
    override fun getAppIcon(pkgName: String): Drawable? {
        return resolveImpl()?.getAppIcon(pkgName)
    }

    /**
     * Only the VS implementation does real work here; VL returns false, and VR and V113 inherit
     * that.
     */
    override fun fixupAppData(pkgName: String, relativePath: String, userId: Int): Boolean {
        return resolveImpl()?.fixupAppData(pkgName, relativePath, userId) ?: false
    }
}
