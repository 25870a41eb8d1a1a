/*
 * Chooses the lock screen compat implementation from the vendor OS version and Android level.
 */
package com.oplus.backuprestore.compat.internal.widget

import android.os.Build
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the lock screen implementation for the running OS version.
 */
object LockPatternUtilsCompatFactory {

    @JvmStatic
    fun create(): ILockPatternUtilsCompat {
        val osVersion = OSVersionCompat.getInstance()
        // Branches go newest first because each later test also holds for newer systems: the
        // vendor OS on Android V gets VV, not VU.
        return when {
            osVersion.isOsVersionUOrLater() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ->
                LockPatternUtilsCompatVV()
            osVersion.isOsVersionUOrLater() -> LockPatternUtilsCompatVU()
            osVersion.isOsVersion11_3() -> LockPatternUtilsCompatV113()
            else -> LockPatternUtilsCompatVL()
        }
    }
}
