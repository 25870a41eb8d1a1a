package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Keeps an app from being stopped by the system while a backup or restore stage runs.
 */
interface IWhiteListManagerCompat : ReflectClassNameInstance {

    /**
     * Protection lasts for [duration]; removeStageProtectInfo ends it earlier.
     */
    fun addStageProtectInfo(pkgName: String, duration: Long)

    fun removeStageProtectInfo(pkgName: String)
}
