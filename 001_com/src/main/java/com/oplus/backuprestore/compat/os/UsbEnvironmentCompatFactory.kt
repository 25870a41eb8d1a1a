/*
 * Returns UsbEnvironmentCompatV113 when isOsVersion11_3 holds and UsbEnvironmentCompatVL
 * otherwise, building a new instance on every create call.
 */
package com.oplus.backuprestore.compat.os

internal object UsbEnvironmentCompatFactory {
    fun create(): IUsbEnvironmentCompat {
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            UsbEnvironmentCompatV113()
        } else {
            // fallback
            UsbEnvironmentCompatVL()
        }
    }
}
