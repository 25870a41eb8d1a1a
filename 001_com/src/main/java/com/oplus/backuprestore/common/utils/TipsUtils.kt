package com.oplus.backuprestore.common.utils

import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

/**
 * The vendor's tips app (user manual), which shows the phone clone tips.
 */
object TipsUtils {

    /**
     * Looked up by package name only; any installed package with this name counts.
     */
    private const val TIPS_PACKAGE = "com.coloros.operationManual"

    /** True when the tips app is installed. */
    @JvmStatic
    fun isTipsSupported(): Boolean = PackageManagerCompat.getInstance().hasAnyInstalledPackage(TIPS_PACKAGE)
}
