/*
 * Decides which packages are excluded or flagged, using name lists, a name rule and a
 * launcher-activity query. Every check returns false for a null package name. The name lists live
 * in the companion, so blackPkgs reads the application context when the class is first used.
 */
package com.oplus.backuprestore.compat.filter

import android.content.Context
import android.content.Intent
import com.ixlalor.backuprestore.BrandOnePlusApplication
import com.oplus.backuprestore.common.utils.Logger

/**
 * <p>包名过滤实现
 */
class AppFilterCompat : AppFilter() {
    companion object {
        private const val TAG = "AppFilterCompat"

        // 各brand项目的包名 前缀 过滤名单
        private val blackPrefixes =
            listOf(
                "com.cootek.smartinputv5.language.oem"
            )

        /**
         * Holds this app's own package name, so isBlackPkg flags the app itself.
         */
        private val blackPkgs = listOf(
            BrandOnePlusApplication.getAppContext().packageName
        )

        private val conflictPkgs = listOf(
            ""
        )
    }

    private val appContext: Context = BrandOnePlusApplication.getAppContext()

    override fun isBlackPrefixPkg(pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        blackPrefixes.forEach { prefix ->
            if (pkgName.startsWith(prefix)) {
                Logger.info(TAG, "is black prefix pkg:$pkgName")
                return true
            }
        }
        // A name that matches no prefix still counts if it contains "oneplus". For example,
        // "com.oneplus.camera" returns true and "com.ixlalor.note" returns false.
        return isOnePlusPkg(pkgName)
    }

    override fun isBlackPkg(pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        blackPkgs.forEach { black ->
            if (pkgName == black) {
                Logger.info(TAG, "is black pkg:$pkgName")
                return true
            }
        }
        return false
    }

    override fun hasSignatureConflict(pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        // Matches whole names only, unlike the prefix check.
        conflictPkgs.forEach { conflictPkg ->
            if (conflictPkg == pkgName) {
                Logger.info(TAG, "signature conflict pkg:$conflictPkg")
                return true
            }
        }
        return false
    }

    override fun isNotLaunchable(pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        // A null name counts as launchable. Any other package is reported as not launchable when
        // no launcher activity resolves for it.
        return !hasLauncherActivity(pkgName)
    }

    /**
     * The check is case-sensitive, and com.ixlalor.note is the one exception to the "oneplus"
     * rule.
     */
    private fun isOnePlusPkg(pkgName: String): Boolean {
        return pkgName.contains("oneplus") && pkgName != "com.ixlalor.note"
    }

    private fun hasLauncherActivity(packageName: String): Boolean {
        // Limiting the MAIN/LAUNCHER intent to one package means the query returns only that
        // package's launcher entries, so an empty list means it has none.
        val resolveIntent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            setPackage(packageName)
        }

        val list =
            appContext.packageManager.queryIntentActivities(resolveIntent, 0)
        return list.isNotEmpty()
    }
}
