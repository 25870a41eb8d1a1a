package com.oplus.backuprestore.compat.content.pm

import android.content.Context
import android.os.Build
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the package manager implementation for the running system: the vendor OS by its Android
 * level (those classes are loaded by name, like the layer's proxies), other systems by theirs.
 */
object PackageManagerCompatFactory {

    private const val PACKAGE = "com.oplus.backuprestore.compat.content.pm."

    @JvmStatic
    fun create(): IPackageManagerCompat {
        val context = SdkCompatO2OSApplication.appContext
        val sdk = Build.VERSION.SDK_INT
        // On the vendor OS the Android level picks a class loaded by name; every other system
        // picks by Android level alone.
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            // Checked from the newest level down, so the first match wins: V and later, then S and
            // later, then older.
            val name = when {
                sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> "PackageManagerCompatVV"
                sdk >= Build.VERSION_CODES.S -> "PackageManagerCompatVS"
                else -> "PackageManagerCompatV113"
            }
            // The named class must have a constructor taking exactly one Context.
            ReflectClassNameInstance.newInstance(PACKAGE + name, arrayOf(Context::class.java), arrayOf(context))
        } else if (sdk >= Build.VERSION_CODES.R) {
            PackageManagerCompatVR(context)
        } else {
            PackageManagerCompatVL(context)
        }
    }
}
