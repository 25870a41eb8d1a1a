/*
 * Base implementation of IPackageManagerCompat on the platform PackageManager, which the R, 11.3
 * and S classes extend and partly override. Most lookups catch exceptions and return null or false
 * instead of throwing. Features with no support at this level return fixed values: true for
 * isSystemPackage, false for path access, hidden state and package access, and -100 from the two
 * data-move calls. The icon, logo and installer-name helpers first resolve the package through the
 * one-argument getApplicationInfo2, and give null when that fails.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * 该类兼容 Build.VERSION_CODES.LOLLIPOP 及以上版本, 具体版本号为 22
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1) /* VALUE = 22 */
open class PackageManagerCompatVL(context: Context) : IPackageManagerCompat {

    companion object {
        const val LOG_TAG = "PackageManagerCompatVL"
    }

    /**
     * Taken once from the context at construction; subclasses use it directly.
     */
    val packageManager: PackageManager = context.packageManager

    /**
     * Null names are reported as installed; names whose lookup throws are not. A package that exists
     * but is disabled returns false.
     */
    override fun isPackageInstalled(packageName: String?): Boolean {
        if (packageName == null) {
            return true
        }
        return try {
            // The explicit ENABLED state and COMPONENT_ENABLED_STATE_DEFAULT both count.
            val state = packageManager.getApplicationEnabledSetting(packageName)
            state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        } catch (e: Exception) {
            false
        }
    }

    override fun getPackageInfo2(pkgName: String, flags: Int): PackageInfo? {
        var info: PackageInfo? = null
        // Any exception, including NameNotFoundException for an unknown package, is swallowed and
        // gives null.
        try {
            info = packageManager.getPackageInfo(pkgName, flags)
        } catch (e: java.lang.Exception) {
        }
        return info
    }

    /**
     * Maps enabled to ENABLED or DISABLED and writes only when the current state differs; flags 0
     * leaves DONT_KILL_APP unset.
     */
    override fun setPackageSuspended(packageName: String?, enabled: Boolean) {
        if (packageName == null) {
            return
        }
        try {
            val state: Int = packageManager.getApplicationEnabledSetting(packageName)
            val destState =
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            if (state == destState) {
                return
            }
            packageManager.setApplicationEnabledSetting(packageName, destState, 0)
        } catch (e: Exception) {
            LogUtils.w(LOG_TAG, "setApplicationEnable exception:$e")
        }
    }

    /**
     * Returns null when the package cannot be resolved or when loading the icon throws.
     */
    override fun getPackageIcon(pkgName: String): Drawable? {
        var icon: Drawable? = null
        try {
            val ai = getApplicationInfo2(pkgName)
            if (ai != null) {
                icon = packageManager.getApplicationIcon(ai)
            }
        } catch (e: Exception) {
            LogUtils.e(LOG_TAG, "getApplicationIcon exception:$e")
        }
        return icon
    }

    override fun isSystemPackage(pkgName: String): Boolean {
        return true
    }

    /**
     * User 999 is not supported at this level and gives null; other user ids use the calling
     * user's PackageManager without passing userId on.
     */
    override fun getApplicationInfo2(pkgName: String, userId: Int): ApplicationInfo? {
        var packInfo: ApplicationInfo? = null
        if (userId == 999) {
            LogUtils.w(LOG_TAG, "can not get multi app in Android L, return null")
        } else {
            try {
                packInfo = packageManager.getApplicationInfo(pkgName, 0)
            } catch (e: Exception) {
                LogUtils.w(LOG_TAG, "getAppInfo exception: $e")
            }
        }
        return packInfo
    }

    /**
     * Resolves the package and loads its icon through PackageItemInfo.loadIcon; gives null if the
     * package is unresolved or on error.
     */
    override fun getPackageLogo(pkgName: String): Drawable? {
        var logo: Drawable? = null
        try {
            val pi: PackageItemInfo? = getApplicationInfo2(pkgName)
            if (pi != null) {
                logo = pi.loadIcon(packageManager)
            }
        } catch (e: Exception) {
            LogUtils.e(LOG_TAG, "loadIcon exception:$e")
        }
        return logo
    }

    /**
     * Not wrapped in try, so platform exceptions reach the caller.
     */
    @SuppressLint("QueryPermissionsNeeded")
    override fun getInstalledApplications2(userId: Int): MutableList<ApplicationInfo> {
        return packageManager.getInstalledApplications(userId)
    }

    /**
     * Uses the legacy GET_SIGNATURES flag; an unknown package or any error gives null.
     */
    override fun getPackageSignatures(pkgName: String): Array<Signature?>? {
        var signs: Array<Signature?>? = null
        try {
            val info = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES)
            if (info != null) {
                signs = info.signatures
            }
        } catch (e: Exception) {
            LogUtils.w(
                LOG_TAG,
                "getPackageSignatures exception, pkg:" + pkgName + ", e:" + e
            )
        }
        return signs
    }

    override fun canAccessPath(
        pkgName: String,
        relativePath: String,
        userId: Int
    ): Boolean {
        return false
    }

    /**
     * getPackageArchiveInfo returns null when the platform cannot parse the archive.
     */
    override fun getArchivePackageInfo(
        archiveFilePath: String,
        flags: Int
    ): PackageInfo? {
        return packageManager.getPackageArchiveInfo(
            archiveFilePath,
            PackageManager.GET_CONFIGURATIONS
        )
    }

    override fun getInstallerPackageName(pkgName: String): String? {
        var installName: String? = null
        try {
            val ai = getApplicationInfo2(pkgName)
            if (ai != null) {
                installName = packageManager.getApplicationLabel(ai).toString()
            }
        } catch (e: Exception) {
            LogUtils.e(LOG_TAG, "getApplicationLabel exception:$e")
        }
        return installName
    }

    override fun isAppHidden(appInfo: ApplicationInfo): Boolean {
        return false
    }

    /**
     * loadLabel falls back to the package name when the app has no label, so a resolved app does
     * not yield null here.
     */
    override fun getAppLabel(appInfo: ApplicationInfo): String {
        return appInfo.loadLabel(packageManager).toString()
    }

    /**
     * This level has no signing-history support, so this is the same lookup as
     * getPackageSignatures; PackageManagerCompatVR overrides it.
     */
    override fun getArchiveSignatures(pkgName: String): Array<Signature?>? {
        return getPackageSignatures(pkgName)
    }

    override fun isPackageAccessAllowed(
        needFreeze: Boolean,
        packageName: String?,
        userId: Int,
        callingPkg: String
    ): Boolean {
        return false
    }

    /**
     * -100 is the shared result for unsupported or failed data-move calls; PackageManagerCompatVR
     * returns it again on error.
     */
    override fun installPackage(
        packageName: String,
        freeze: Boolean,
        binder: IBinder?
    ): Int {
        return -100
    }

    override fun getPackageUid(packageName: String): Int {
        return -100
    }
}
