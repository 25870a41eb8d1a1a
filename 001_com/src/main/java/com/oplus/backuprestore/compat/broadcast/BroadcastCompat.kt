/*
 * Exposes one shared IBroadcastCompat wrapper that forwards every call to an implementation
 * created by ReflectClassNameInstance.newInstance from a class name given as a string. It also
 * holds the action strings and extra keys that the implementations put into their intents. The
 * holder object is initialised on the first getInstance call, so the reflective creation runs once
 * and later calls get the same wrapper.
 */
package com.oplus.backuprestore.compat.broadcast

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

/**
 * 广播兼容类，用于发送各种恢复过程中的广播通知
 *
 * @property proxy 广播兼容代理对象
 */
class BroadcastCompat(
    private val proxy: IBroadcastCompat
) : IBroadcastCompat by proxy {

    /**
     * 单例持有者对象，延迟初始化
     */
    private object BroadcastCompatHolder {
        // 通过反射创建具体实现类的实例
        val proxy: IBroadcastCompat = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.broadcast.BroadcastCompatProxy"
        )

        // 创建单例实例
        val instance = BroadcastCompat(proxy)
    }

    /**
     * Constants are compile-time values that callers inline. BroadcastCompatV113 builds its
     * intents from these actions and stores its two Bundles under oldPhoneVersionKey and
     * extraInfoKey.
     */
    companion object {
        // 恢复应用开始广播的action
        const val restoreAppStartAction = "com.oplus.backuprestore.restore_app_start"

        // 恢复应用结束广播的action
        const val restoreAppEndAction = "com.oplus.backuprestore.restore_app_end"

        // 换机恢复结束广播的action
        const val changeOverRestoreEndAction = "oplus.intent.action.change.over.restore.end"

        // 旧设备版本信息在Intent中的key
        const val oldPhoneVersionKey = "oldPhoneVersion"

        // 处理器开始广播的action
        const val processorStartAction = "oplusos.intent.action.changeover.PROCESSOR_START"

        // 额外信息在Intent中的key
        const val extraInfoKey = "extra_info"

        // 场景信息在Intent中的key
        const val sceneKey = "scene"

        // 场景类型1
        const val sceneTypeOne = 1

        // 场景类型2
        const val sceneTypeTwo = 2

        // 场景类型3
        const val sceneTypeThree = 3

        /**
         * 获取广播兼容类的单例实例
         *
         * @return BroadcastCompat 广播兼容类的单例实例
         */
        @JvmStatic
        fun getInstance(): BroadcastCompat = BroadcastCompatHolder.instance
    }
}
