/*
 * Picks one APK parser implementation from the running OS version at construction and forwards all
 * four getters to it unchanged.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * [IPackageParserCompat] -> [PackageParserCompatProxy]
 * [PackageParserCompatProxy.delegate] = [PackageParserCompatVU] / [PackageParserCompatV113] / [PackageParserCompatVL]
 */
open class PackageParserCompatProxy(apkFilePath : String) : IPackageParserCompat {

    /**
     * The checks run in order, so a build matching isOsVersionUOrLater uses PackageParserCompatVU
     * even if isOsVersion11_3 also holds. Anything matching neither falls back to
     * PackageParserCompatVL, and the choice is fixed for the object's lifetime.
     */
    private val delegate : IPackageParserCompat = when {
        (OSVersionCompat.getInstance().isOsVersionUOrLater()) -> {
            PackageParserCompatVU(apkFilePath)
        }
        (OSVersionCompat.getInstance().isOsVersion11_3()) -> {
            PackageParserCompatV113(apkFilePath)
        }
        else -> {
            PackageParserCompatVL(apkFilePath)
        }
    }

    override fun getVersionCode(): Int = delegate.getVersionCode()

    override fun getVersionName(): String? = delegate.getVersionName()

    override fun getPackageName(): String? = delegate.getPackageName()

    override fun getApplicationInfo(): ApplicationInfo? = delegate.getApplicationInfo()

}
