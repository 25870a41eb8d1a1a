package com.oplus.backuprestore.compat.brplugin

import android.graphics.drawable.Drawable
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 用于BackupRestore的插件过滤接口，该接口继承自ReflectClassNameInstance，
 * 通过反射机制绑定具体实现类。
 */
interface IApplicationBRPluginFilterCompat : ReflectClassNameInstance {

    /**
     * 判断给定包名在指定版本号下是否允许
     *
     * @param packageName 备份/恢复目标应用程序的包名
     * @param versionCode 当前应用程序的版本号
     * @param someFlag 标志位
     * @return 如果允许则返回true，否则返回false
     */
    fun isAllowed(packageName: String?, versionCode: Long, someFlag: Int): Boolean

    /**
     * 获取与输入包名等效的替代包名（如果有的话）
     *
     * @param originalPackageName 原始包名
     * @return 替代包名的字符串，如果没有替代包则返回null
     */
    fun getAlternativePackage(originalPackageName: String): String?

    /**
     * 获取给定包名对应的应用图标
     *
     * @param packageName 应用程序的包名
     * @return 对应应用的图标Drawable，如果找不到则返回null
     */
    fun getAppIcon(packageName: String?): Drawable?

    /**
     * 检查指定包名是否被排除
     *
     * @param packageName 要检查的应用程序包名
     * @return 如果该包被排除则返回true，否则返回false
     */
    fun isExcluded(packageName: String?): Boolean

    /**
     * 获取给定包名对应的应用名称
     *
     * @param packageName 应用程序的包名
     * @return 对应应用的名称字符串
     */
    fun getAppLabel(packageName: String?): String

    /**
     * 判断给定包名在指定应用空间中是否被允许
     *
     * @param packageName 应用程序的包名
     * @param spaceType 应用空间类型标识符
     * @return 如果在指定应用空间中允许使用则返回true，否则返回false
     */
    fun isAppAllowed(packageName: String?, spaceType: Int): Boolean

    /**
     * 检查给定包名是否应该被包含
     *
     * @param packageName 应用程序的包名
     * @param includeOption1 第一个条件标志
     * @param includeOption2 第二个条件标志
     * @return 如果该包应被包含则返回true，否则返回false
     */
    fun shouldInclude(packageName: String?, includeOption1: Boolean, includeOption2: Boolean): Boolean
}
