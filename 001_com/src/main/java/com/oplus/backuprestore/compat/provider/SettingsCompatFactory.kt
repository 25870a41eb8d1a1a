package com.oplus.backuprestore.compat.provider

import android.os.Build
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * The settings writer for the running system, created on first use.
 */
object SettingsCompatFactory {

    private val compat: ISettingsCompat by lazy {
        // Android V is checked first, so V and later get SettingsCompatVV with or without the
        // vendor OS.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> SettingsCompatVV()
            OSVersionCompat.getInstance().isOsVersion11_3() -> SettingsCompatV113()
            else -> SettingsCompatVL()
        }
    }

    @JvmStatic
    fun getInstance(): ISettingsCompat = compat
}
