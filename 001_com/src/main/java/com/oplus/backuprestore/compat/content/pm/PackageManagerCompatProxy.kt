/*
 * Implements IPackageManagerCompat by forwarding each call, with its arguments unchanged, to the
 * delegate and returning the delegate's result as is. The delegate defaults to whatever
 * PackageManagerCompatFactory.create() returns, so callers reach version-specific behaviour
 * through one fixed type, and a caller can also pass its own implementation. The proxy keeps no
 * state of its own and adds no checks, logging or exception handling. Nulls, exceptions and
 * sentinel results therefore pass through exactly as the delegate produces them.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.IBinder

/**
 * The default argument is evaluated on each construction that omits it, so every such proxy gets
 * its own create() result.
 */
class PackageManagerCompatProxy(val delegate: IPackageManagerCompat = PackageManagerCompatFactory.create()) :
    IPackageManagerCompat {
    override fun isPackageInstalled(packageName: String?): Boolean {
        return delegate.isPackageInstalled(packageName)
    }

    override fun getPackageInfo2(pkgName: String, flags: Int): PackageInfo? {
        return delegate.getPackageInfo2(pkgName, flags)
    }

    override fun setPackageSuspended(packageName: String?, enabled: Boolean) {
        delegate.setPackageSuspended(packageName, enabled)
    }

    override fun getPackageIcon(pkgName: String): Drawable? {
        return delegate.getPackageIcon(pkgName)
    }

    override fun isSystemPackage(pkgName: String): Boolean {
        return delegate.isSystemPackage(pkgName)
    }

    override fun getApplicationInfo2(pkgName: String, userId: Int): ApplicationInfo? {
        return delegate.getApplicationInfo2(pkgName, userId)
    }

    override fun getPackageLogo(pkgName: String): Drawable? {
        return delegate.getPackageLogo(pkgName)
    }

    override fun getInstalledApplications2(userId: Int): List<ApplicationInfo> {
        return delegate.getInstalledApplications2(userId)
    }

    override fun getPackageSignatures(pkgName: String): Array<Signature?>? {
        return delegate.getPackageSignatures(pkgName)
    }

    override fun canAccessPath(pkgName: String, relativePath: String, userId: Int): Boolean {
        return delegate.canAccessPath(pkgName, relativePath, userId)
    }

    override fun getArchivePackageInfo(archiveFilePath: String, flags: Int): PackageInfo? {
        return delegate.getArchivePackageInfo(archiveFilePath, flags)
    }

    override fun getInstallerPackageName(pkgName: String): String? {
        return delegate.getInstallerPackageName(pkgName)
    }

    override fun isAppHidden(appInfo: ApplicationInfo): Boolean {
        return delegate.isAppHidden(appInfo)
    }
    override fun getAppLabel(appInfo: ApplicationInfo): String? {
        return delegate.getAppLabel(appInfo)
    }

    override fun getArchiveSignatures(pkgName: String): Array<Signature?>? {
        return delegate.getArchiveSignatures(pkgName)
    }

    /**
     * Arguments reach the delegate in the same order; in the version classes, needFreeze chooses
     * between freezing and unfreezing packageName.
     */
    override fun isPackageAccessAllowed(
        needFreeze: Boolean,
        packageName: String?,
        userId: Int,
        callingPkg: String
    ): Boolean {
        return delegate.isPackageAccessAllowed(needFreeze, packageName, userId, callingPkg)
    }

    /**
     * Returns the delegate's status code unchanged; the version classes use -100 when the call is
     * unsupported or throws.
     */
    override fun installPackage(
        packageName: String,
        freeze: Boolean,
        binder: IBinder?
    ): Int {
        return delegate.installPackage(packageName, freeze, binder)
    }

    override fun getPackageUid(packageName: String): Int {
        return delegate.getPackageUid(packageName)
    }
}
