package com.oplus.backuprestore.compat.brplugin

import android.graphics.drawable.Drawable
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

/**
 * 应用于BackupRestore的插件兼容性过滤类，作为IApplicationBRPluginFilterCompat接口的实现
 */
class ApplicationBRPluginFilterCompatProxy : IApplicationBRPluginFilterCompat {
    /**
     * 检查给定包名和版本号是否被允许
     * @param pkgName 应用程序包名
     * @param version 应用程序版本号
     * @param flags 标志位
     * @return 始终返回true
     */
    override fun isAllowed(pkgName: String?, version: Long, flags: Int): Boolean {
        // This proxy never filters anything: every package, version and flag combination is
        // allowed.
        return true
    }

    /**
     * 获取替代包名
     * @param pkgName 应用程序包名
     * @return 始终返回null
     */
    override fun getAlternativePackage(pkgName: String): String? {
        // A null return means the original package name is used as is, because no alternative is
        // ever offered.
        return null
    }

    /**
     * 获取指定包名的应用图标
     * @param pkgName 应用程序包名
     * @return 应用图标对象，如果包名为空则返回null
     */
    override fun getAppIcon(pkgName: String?): Drawable? {
        // A null package name is logged and returns null instead of reaching PackageManagerCompat.
        if (pkgName == null) {
            LogUtils.w(TAG, "getAppIconCompat, null pkgName")
            return null
        } else {
            return PackageManagerCompat.getInstance().getPackageLogo(pkgName)
        }
    }

    /**
     * 检查给定包名的应用是否被排除
     * @param packageName 应用程序包名
     * @return 始终返回false，表示不排除任何应用
     */
    override fun isExcluded(packageName: String?): Boolean {
        // Nothing is ever excluded, whatever the package name, including null.
        return false
    }

    /**
     * 获取指定包名的应用名称
     * @param pkgName 应用程序包名
     * @return 应用名称，如果包名为空或取不到则返回空字符串
     */
    override fun getAppLabel(pkgName: String?): String {
        // A null package name yields an empty string, and so does a null lookup result, so callers
        // never receive null.
        if (pkgName == null) {
            LogUtils.w(TAG, "getAppLabelCompat, null pkgName")
            return ""
        } else {
            return PackageManagerCompat.getInstance()
                .run { getApplicationInfo2(pkgName)?.let { getAppLabel(it) } }
                ?: ""
        }
    }

    /**
     * 检查应用是否被允许在特定应用空间运行
     * @param pkgName 应用程序包名
     * @param appSpaceId 应用空间ID
     * @return 始终返回true
     */
    override fun isAppAllowed(pkgName: String?, appSpaceId: Int): Boolean {
        // appSpaceId is ignored, and every package is allowed in every space.
        return true
    }

    /**
     * 检查应用是否应被包含
     * @param pkgName 应用程序包名
     * @param includeOption1 第一个条件标志
     * @param includeOption2 第二个条件标志
     * @return 返回第二个条件标志的值
     */
    override fun shouldInclude(pkgName: String?, includeOption1: Boolean, includeOption2: Boolean): Boolean {
        // pkgName and includeOption1 are ignored. Passing includeOption2 = false excludes the
        // package, whatever the other arguments are.
        return includeOption2 // 根据第二个条件标志决定是否包含
    }

    companion object {
        // 日志标签常量
        private const val TAG = "ApplicationBRPluginFilterCompatProxy"
    }
}
