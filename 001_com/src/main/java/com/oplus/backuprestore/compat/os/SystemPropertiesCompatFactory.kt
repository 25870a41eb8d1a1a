/*
 * Picks the ISystemPropertiesCompat implementation with checks in order, so isOsVersionUOrLater
 * wins over isOsVersion11_3, and SystemPropertiesCompatVL is the fallback.
 */
package com.oplus.backuprestore.compat.os

internal object SystemPropertiesCompatFactory {
    fun create(): ISystemPropertiesCompat {
        val compat = OSVersionCompat.getInstance()
        return when {
            compat.isOsVersionUOrLater() -> SystemPropertiesCompatVU()
            compat.isOsVersion11_3() -> SystemPropertiesCompatV113()
            else -> SystemPropertiesCompatVL()
        }
    }

}
