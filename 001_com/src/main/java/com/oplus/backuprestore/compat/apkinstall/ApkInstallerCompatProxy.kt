/*
 * Forwards every install and uninstall call unchanged to a wrapped IApkInstallerCompat and returns
 * its Boolean result as is. The delegate is whatever ApkInstallerFactory.create() builds, unless a
 * caller passes one in, so callers depend only on the interface.
 */
package com.oplus.backuprestore.compat.apkinstall

import java.io.File

/**
 * The constructor parameter is a public val, so callers can also reach the delegate directly.
 */
class ApkInstallerCompatProxy(
    val compat: IApkInstallerCompat = ApkInstallerFactory.create()
) : IApkInstallerCompat {

    override fun installSplitApkFiles(
        splitApkFileList: List<File>,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        sessionName: String?,
        userId: Int
    ): Boolean {
        return compat.installSplitApkFiles(
            splitApkFileList,
            packageName,
            callback,
            sessionName,
            userId
        )
    }

    override fun uninstallPackage(pkgName: String): Boolean {
        return compat.uninstallPackage(pkgName)
    }

    override fun installSingleApkFile(
        apkFile: File,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        apkMD5: String?,
        installFlags: Int,
        userId: Int
    ): Boolean {
        return compat.installSingleApkFile(
            apkFile,
            packageName,
            callback,
            apkMD5,
            installFlags,
            userId
        )
    }
}
