/*
 * Provides one shared IBRPluginCompat whose methods all forward to an implementation created
 * reflectively from its class name.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

/**
 * 用于应用程序恢复功能的插件兼容类
 * 该类提供了获取插件意图的功能，以便处理备份和恢复相关的操作
 */
class BRPluginCompat(
    private val proxy: IBRPluginCompat
) : IBRPluginCompat by proxy {

    /**
     * 内部单例持有类，用于延迟初始化BRPluginCompat的实例
     */
    private object BRPluginHolder {
        // 通过反射创建具体实现类的实例
        val proxy: IBRPluginCompat = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.brplugin.BRPluginCompatProxy"
        )
        // 初始化BRPluginCompat实例，传入具体实现类作为代理
        val instance = BRPluginCompat(proxy)
    }

    /**
     * The holder is initialised on the first getInstance call, not when this class loads.
     */
    companion object {
        /**
         * 获取BRPluginCompat的单例实例
         * @return 返回BRPluginCompat的实例
         */
        @JvmStatic
        fun getInstance(): BRPluginCompat {
            // Returns the same instance on every call.
            return BRPluginHolder.instance
        }
    }
}
