package com.oplus.backuprestore.compat.brplugin

import android.content.Context
import android.content.pm.ApplicationInfo
import brhelper.NoteAppHelper
import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.ArrayList

/**
 * 笔记应用兼容性接口，继承自ReflectClassNameInstance
 * 提供对笔记应用相关操作的抽象定义
 */
interface INoteAppCompat : ReflectClassNameInstance {
    /**
     * 判断笔记应用是否启用
     * @return 启用状态标志
     */
    fun isEnabled(): Boolean

    /**
     * 检查应用是否支持备份
     * @param context 应用上下文
     * @param appInfo 应用信息
     * @param flag 标志值
     * @return 是否支持备份
     */
    fun isBackupSupported(context: Context, appInfo: ApplicationFileInfoWrapper, flag: Int): Boolean

    /**
     * 检查指定包名和版本号是否匹配
     * @param pkgName 包名
     * @param version 版本号
     * @return 包名和版本号是否匹配
     */
    fun matchesVersion(pkgName: String?, version: Long): Boolean

    /**
     * 获取指定包名的笔记版本信息
     * @param pkgName 包名
     * @return 笔记版本字符串
     */
    fun getNoteVersion(pkgName: String?): String?

    /**
     * 检查笔记数据是否存在
     * @return 笔记数据是否存在
     */
    fun isNoteDataPresent(): Boolean

    /**
     * 检查笔记功能是否允许恢复
     * @return 是否允许恢复
     */
    fun isRestoreAllowed(): Boolean

    /**
     * 获取笔记应用信息
     * @return 笔记应用信息
     */
    fun getNoteAppInfo(): ApplicationInfo?

    /**
     * 检查指定包名是否具有特定权限
     * @param pkgName 包名
     * @param permissions 权限列表
     * @return 是否具有所有指定权限
     */
    fun hasPermissions(pkgName: String?, permissions: ArrayList<String>?): Boolean

    /**
     * 检查指定包名的笔记功能是否可恢复
     * @param flag 标志值
     * @param pkgName 包名
     * @param version 版本号
     * @return 是否可恢复
     */
    fun isRestorable(flag: Boolean, pkgName: String?, version: Long): Boolean

    /**
     * 判断指定包名是否为笔记应用包
     * @param pkgName 包名
     * @return 是否为笔记应用包
     */
    fun isNotePackage(pkgName: String?): Boolean

    /**
     * 获取主笔记应用信息
     * @return 主笔记应用信息
     */
    fun getPrimaryNoteAppInfo(): ApplicationInfo?

    /**
     * 检查指定包名的版本是否兼容
     * @param pkgName 包名
     * @param version 版本号
     * @return 是否兼容
     */
    fun isCompatibleVersion(pkgName: String?, version: Int): Boolean

    /**
     * 检查指定包名的应用是否已安装
     * @param pkgName 包名
     * @return 应用是否已安装
     */
    fun isInstalledApp(pkgName: String?): Boolean

    /**
     * 检查笔记同步功能是否启用
     * @return 同步功能是否启用
     */
    fun isSyncEnabled(): Boolean

    /**
     * 检查指定包名是否具有特定权限
     * @param pkgName 包名
     * @param permissions 权限列表
     * @return 是否具有所有指定权限
     */
    fun checkPermissions(pkgName: String?, permissions: ArrayList<String>?): Boolean

    /**
     * 检查指定包名是否支持此接口
     * @param pkgName 包名
     * @return 是否支持
     */
    fun isSupportedPackage(pkgName: String?): Boolean

    /**
     * 获取笔记应用名称
     * @return 笔记应用名称
     */
    fun getNoteAppName(): String

    /**
     * 获取指定包名的版本信息
     * @param pkgName 包名
     * @return 版本信息字符串
     */
    fun getPackageVersion(pkgName: String?): String?

    /**
     * 检查笔记应用功能是否可用
     * @return 功能是否可用
     */
    fun isNoteAppAvailable(): Boolean

    /**
     * 获取笔记应用版本
     * @return 笔记应用版本字符串
     */
    fun getNoteAppVersion(): String?

    /**
     * 判断指定包名是否为传统笔记应用包
     * @param packageName 包名
     * @return 是否为传统笔记应用包
     */
    fun isNotePackageLegacy(packageName: String?): Boolean {
        // The default implementation hands this instance to NoteAppHelper, so the legacy check can
        // rely on the other methods of this interface. Implementers get it without overriding.
        return NoteAppHelper.isLegacyNotePackage(this, packageName)
    }
}
