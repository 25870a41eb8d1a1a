package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Shortcut应用兼容性接口
 */
interface IShortcutsAppCompat : ReflectClassNameInstance {
    /**
     * 检查指定包是否进行了快捷方式备份
     * @param pkgName 包名
     * @return 如果验证成功返回true，否则返回false
     */
    fun hasShortcuts(pkgName: String?): Boolean

    /**
     * 验证指定包的特定版本是否符合快捷方式备份要求
     * @param pkgName 包名或标识符
     * @param version 要验证的版本号
     * @return 如果验证成功返回true，否则返回false
     */
    fun isShortcutValid(pkgName: String?, version: Long): Boolean
}
