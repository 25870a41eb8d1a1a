package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * Reflection-created entry point for the initial display density; implementations may throw
 * LocalUnSupportedApiVersionException when the platform call is unavailable.
 */
interface IWindowManagerCompat : ReflectClassNameInstance {
    /**
     * return init display density
     * @param displayId int
     * @return Int
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getInitialDisplayDensity(displayId: Int): Int
}
