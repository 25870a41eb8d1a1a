/*
 * Used when isOsVersion11_3 holds. Any Exception from the density call is rethrown wrapped in
 * LocalUnSupportedApiVersionException, so callers see one exception type.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class WindowManagerOSCompatV113 : WindowManagerOSCompat() {

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return try {
            com.oplus.compat.h.a.a(displayId)
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
