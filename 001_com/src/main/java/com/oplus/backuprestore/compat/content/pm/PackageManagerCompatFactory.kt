package com.oplus.backuprestore.compat.content.pm

import android.os.Build
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the package manager implementation for the running system: the vendor OS by its Android
 * level, other systems by theirs.
 */
object PackageManagerCompatFactory {

    @JvmStatic
    fun create(): IPackageManagerCompat {
        val context = SdkCompatO2OSApplication.appContext
        val sdk = Build.VERSION.SDK_INT
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            when {
                sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> PackageManagerCompatVV(context)
                sdk >= Build.VERSION_CODES.S -> PackageManagerCompatVS(context)
                else -> PackageManagerCompatV113(context)
            }
        } else if (sdk >= Build.VERSION_CODES.R) {
            PackageManagerCompatVR(context)
        } else {
            PackageManagerCompatVL(context)
        }
    }
}
