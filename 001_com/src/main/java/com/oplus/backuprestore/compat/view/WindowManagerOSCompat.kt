/*
 * Chooses, once and by isOsVersion11_3, a delegate that reads a display's initial density, and
 * forwards getInitialDisplayDensity to it.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.os.OSVersionCompat

open class WindowManagerOSCompat : WindowManagerCompat() {

    @Volatile
    private var impl: WindowManagerOSCompat? = null

    private fun resolveImpl(): WindowManagerOSCompat? {
        if (impl == null) {
            impl = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                WindowManagerOSCompatV113()
            } else {
                WindowManagerOSCompatVL()
            }
        }
        return impl
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        // Delegate errors propagate as LocalUnSupportedApiVersionException; the -1 fallback covers
        // only a null delegate.
        return resolveImpl()?.getInitialDisplayDensity(displayId) ?: -1
    }
}
