package com.oplus.backuprestore.compat.brplugin

import android.content.Intent
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 用于应用程序恢复功能的插件兼容接口
 * 提供了获取插件意图的功能，以便处理备份和恢复相关的操作
 */
interface IBRPluginCompat : ReflectClassNameInstance {
    /**
     * 获取特定包名下的插件意图列表
     * @param pkgName 指定的应用包名
     * @return Intent数组，包含了与指定包名相关的插件意图
     */
    fun getPluginIntents(pkgName: String?): Array<Intent>

    /**
     * 检查是否具有与指定包名相关的插件
     * @param pkgName 待检查的应用包名
     * @return 如果存在相关插件，则返回true；否则返回false
     */
    fun hasPlugin(pkgName: String): Boolean

    /**
     * 获取插件对应的服务标识列表
     * @return String数组，包含了所有相关的服务标识
     */
    fun getServicePackages(): Array<String>
}
