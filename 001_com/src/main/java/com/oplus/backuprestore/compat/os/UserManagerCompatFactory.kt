/*
 * Chooses the IUserManagerCompat implementation, returning a new instance on each call.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.DeviceUtils

internal object UserManagerCompatFactory {
    fun create(): IUserManagerCompat {
        return when {
            // This check comes before every OSVersionCompat test, so UserManagerCompatVV is
            // returned whenever it holds, whatever those version checks would say.
            DeviceUtils.isAtLeastV() -> {
                UserManagerCompatVV()
            }

            else -> {
                val osVersionCompat = OSVersionCompat.getInstance()
                // Reached only when isAtLeastV is false; isOsVersionUOrLater is tested before
                // isOsVersion11_3, and UserManagerCompatVL is the fallback.
                when {
                    osVersionCompat.isOsVersionUOrLater() -> UserManagerCompatVU()
                    osVersionCompat.isOsVersion11_3() -> UserManagerCompatV113()
                    else -> {
                        // fallback
                        UserManagerCompatVL()
                    }
                }
            }
        }
    }
}
