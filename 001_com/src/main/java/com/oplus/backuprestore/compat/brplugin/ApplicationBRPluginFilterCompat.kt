/*
 * Wraps a single IApplicationBRPluginFilterCompat, created by class name through
 * ReflectClassNameInstance.newInstance, and delegates every interface method to it.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

/**
 * 应用于BackupRestore的插件兼容性过滤类，作为IApplicationBRPluginFilterCompat接口的代理实现
 */
class ApplicationBRPluginFilterCompat(
    private val proxy: IApplicationBRPluginFilterCompat // 代理对象，实际执行接口方法
) : IApplicationBRPluginFilterCompat by proxy { // 委托所有接口方法给proxy处理

    /**
     * 静态内部类，用于延迟初始化单例实例，确保线程安全且实现懒加载
     */
    private object ApplicationBRPluginFilterCompatHolder {
        // 通过反射创建代理实例
        val proxy: IApplicationBRPluginFilterCompat = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompatProxy"
        )

        // 初始化单例实例
        val instance = ApplicationBRPluginFilterCompat(proxy)
    }

    /**
     * getInstance reads the holder object. Its first access runs the reflective creation, and
     * every later call returns that same wrapper.
     */
    companion object {
        /**
         * 获取单例实例的方法
         * @return ApplicationBRPluginFilterCompat单例实例
         */
        @JvmStatic // 兼容Java调用
        fun getInstance(): ApplicationBRPluginFilterCompat = ApplicationBRPluginFilterCompatHolder.instance
    }
}
