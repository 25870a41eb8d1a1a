/*
 * Returns a new IServiceManagerCompat on each call: the V113 variant on OS version 11.3 and VL
 * elsewhere.
 */
package com.oplus.backuprestore.compat.os

object ServiceManagerCompatFactory {
    @JvmStatic
    fun create(): IServiceManagerCompat {
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            ServiceManagerCompatV113()
        } else {
            ServiceManagerCompatVL()
        }
    }
}
