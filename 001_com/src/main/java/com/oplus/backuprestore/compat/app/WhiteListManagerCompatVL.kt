/*
 * Fallback whitelist implementation whose add and remove calls do nothing and never touch the
 * platform.
 */
package com.oplus.backuprestore.compat.app

/**
 * 无白名单能力的兼容实现，方法均为空操作。
 *
 * @see IWhiteListManagerCompat
 */
class WhiteListManagerCompatVL : IWhiteListManagerCompat {
    override fun addStageProtectInfo(pkgName: String, duration: Long) {
        // 空操作
    }

    override fun removeStageProtectInfo(pkgName: String) {
        // 空操作
    }
}
