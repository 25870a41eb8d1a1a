/*
 * Reads the initial display density through the WindowManagerNative helper; any Exception it
 * raises is rethrown as LocalUnSupportedApiVersionException with the original as cause, while
 * Errors pass through untouched.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.compat.view.WindowManagerNative as WindowManagerHelper

class WindowManagerCompatV113: IWindowManagerCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return try {
            WindowManagerHelper.getInitialDisplayDensity(displayId)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
