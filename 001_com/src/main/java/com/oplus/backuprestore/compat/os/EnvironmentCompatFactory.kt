/*
 * Picks an IEnvironmentCompat implementation by OS version, checking U-or-later before 11.3 so the
 * first matching branch wins; any other OS gets EnvironmentCompatVL.
 */
package com.oplus.backuprestore.compat.os

object EnvironmentCompatFactory {
    @JvmStatic
    fun create(): IEnvironmentCompat {
        val osVersionCompat = OSVersionCompat.getInstance()
        return when {
            osVersionCompat.isOsVersionUOrLater() -> EnvironmentCompatVU()
            osVersionCompat.isOsVersion11_3() -> EnvironmentCompatV113()
            else -> EnvironmentCompatVL()
        }
    }
}
