package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.IBinder
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * @Des IPackageManagerCompat to handle the System.PackageManager compatibility if system changed
 **/
interface IPackageManagerCompat : ReflectClassNameInstance {

    /**
     * Check if the specified package is installed.
     * @param pkg package name
     * @return true on package installed
     */
    fun isPackageInstalled(pkg: String?): Boolean

    /**
     * flags defaults to 0; overrides inherit this default, so callers may omit it on the facade
     * too.
     */
    fun getPackageInfo2(pkgName: String, flags: Int = 0): PackageInfo?

    fun setPackageSuspended(packageName: String?, suspend: Boolean)

    /**
     * Get package icon.
     * @param pkgName package name
     * @return package icon or null if package not found
     */
    fun getPackageIcon(pkgName: String): Drawable?

    /**
     * Check if the specified package is a system package.
     * @param pkgName package name
     * @return true on this is a system package
     */
    fun isSystemPackage(pkgName: String): Boolean

    /**
     * flags defaults to 0, which is what isPackageDisabled relies on when it passes only the
     * package name.
     */
    fun getApplicationInfo2(pkgName: String, flags: Int = 0): ApplicationInfo?

    /**
     * Get package brand logo.
     *
     * @param pkgName package name
     * @return package brand logo or null if unavaliable
     */
    fun getPackageLogo(pkgName: String): Drawable?

    /**
     * Retrieve all applications that are installed on the device.
     * @return all installed applications
     */
    fun getInstalledApplications2(flags: Int): List<ApplicationInfo>

    /**
     * Get signatures from a installed package.
     * @param pkgName package name
     * @return signature array.
     */
    fun getPackageSignatures(pkgName: String): Array<Signature?>?

    /**
     * Check if allow path access.
     * @param pkgName package name
     * @param relativePath relative path
     * @param readOnly access mode.
     * @return true on allow access
     */
    fun canAccessPath(pkgName: String, relativePath: String, readOnly: Int): Boolean

    /**
     * Get package info from a installation package.
     * @param archiveFilePath installation package path.
     * @param flags parser flags from PackageManager.
     * @return package info
     */
    fun getArchivePackageInfo(archiveFilePath: String, flags: Int): PackageInfo?

    /**
     * Get package name of the installer.
     * @param pkgName package name of the app.
     * @return package name of the installer.
     */
    fun getInstallerPackageName(pkgName: String): String?

    /**
     * Check if the specified app is hidden.
     * @param appInfo application info of the app.
     * @return true on hidden.
     */
    fun isAppHidden(appInfo: ApplicationInfo): Boolean

    /**
     * Returns null when no label can be resolved for the given app.
     */
    fun getAppLabel(appInfo: ApplicationInfo): String?

    /**
     * Get signatures from a installation package.
     * @param pkgName package path
     * @return signature array.
     */
    fun getArchiveSignatures(pkgName: String): Array<Signature?>?

    fun isPackageAccessAllowed(
        appOpsAction: Boolean, packageName: String?, uid: Int, callingPkg: String
    ): Boolean

    /**
     * Returns an installation result code; the facade defines ERROR_UNKNOWN, ERROR_INVALID and
     * ERROR_NOT_FOUND for failures.
     */
    fun installPackage(
        packageName: String,
        flags: Boolean,
        installerPackageName: IBinder?
    ): Int

    /**
     * Returns the uid of the named package as resolved by the implementation.
     */
    fun getPackageUid(packageName: String): Int
}
