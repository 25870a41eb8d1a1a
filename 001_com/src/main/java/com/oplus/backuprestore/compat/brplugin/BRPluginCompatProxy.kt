/*
 * Builds one service intent for each of the two backup-restore action strings and returns the two
 * service identifiers. For every package, it reports that no plugin is present.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Intent
import android.text.TextUtils

/**
 * 用于应用程序恢复功能的插件兼容类
 * 该类提供了获取插件意图的功能，以便处理备份和恢复相关的操作
 */
class BRPluginCompatProxy : IBRPluginCompat {

    /**
     * 获取特定包名下的插件服务意图
     * @param pkgName 指定的应用包名，若为空则不限定包名
     * @return 包含两个元素的Intent数组，分别对应两个备份恢复服务action
     */
    override fun getPluginIntents(pkgName: String?): Array<Intent> {
        // 构建第一个备份服务意图
        val serviceIntent = Intent(brServiceAction)
        // 构建第二个备份服务意图
        val altServiceIntent = Intent(altBrServiceAction)
        // 若提供了指定包名则进行设置
        if (!TextUtils.isEmpty(pkgName)) {
            // Both intents are bound to the same package. For a null or empty pkgName,
            // TextUtils.isEmpty returns true, so the intents stay implicit and can match any
            // package that handles the action.
            serviceIntent.setPackage(pkgName)
            altServiceIntent.setPackage(pkgName)
        }
        // 返回包含两个服务意图的数组
        return arrayOf(serviceIntent, altServiceIntent)
    }

    /**
     * 检查是否拥有插件
     * @param pkgName 插件名称
     * @return 始终返回false
     */
    override fun hasPlugin(pkgName: String): Boolean {
        // Returns false for every pkgName.
        return false
    }

    /**
     * 获取备份恢复服务的action列表
     * @return 返回支持的服务action数组
     */
    override fun getServicePackages(): Array<String> {
        // These literals hold the same two values as the action constants, but with the heytap
        // value first. getPluginIntents puts the oplus intent first.
        return arrayOf("com.heytap.br.service","com.oplus.br.service")
    }

    companion object {
        // 备份恢复服务的action
        const val brServiceAction = "com.oplus.br.service"
        // 另一个备份恢复服务的action
        const val altBrServiceAction = "com.heytap.br.service"
    }
}
