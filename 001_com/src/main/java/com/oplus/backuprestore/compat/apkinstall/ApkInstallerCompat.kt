package com.oplus.backuprestore.compat.apkinstall

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 * Installs and uninstalls apps through the installer for the running system, which the proxy
 * created by class name picks.
 */
class ApkInstallerCompat(private val proxy: IApkInstallerCompat) : IApkInstallerCompat by proxy {

    companion object {
        @JvmStatic
        fun getInstance(): ApkInstallerCompat = Holder.instance

        /**
         * Created on the first getInstance call, thread-safe through class loading. If the proxy
         * class does not implement IApkInstallerCompat, the cast throws from there.
         */
        private object Holder {
            val proxy = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompatProxy"
            ) as IApkInstallerCompat
            val instance = ApkInstallerCompat(proxy)
        }
    }

    /**
     * Told how an install ended.
     */
    interface InstallCallback {
        fun onPackageInstallSuccess(result: InstallResult)

        /**
         * [packageName] may be null.
         */
        fun onPackageInstallFail(packageName: String?, status: Int, message: String?)
    }

    /**
     * A finished install: the installer's status, the apk bytes written and the time it took.
     */
    class InstallResult(
        val packageName: String?,
        val status: Int,
        val size: Long,
        val costTime: Long,
        val userId: Int
    )

    /**
     * Installs the app from [splitApkPaths] (the base apk and its splits), or from [apkPath] when
     * there are none; true when the installer reports success.
     */
    fun installApk(
        apkPath: String,
        splitApkPaths: List<String>,
        packageName: String,
        versionCode: Int,
        callback: InstallCallback?
    ): Boolean {
        /**
         * When split paths are given, [apkPath] is not used, so the list must include the base
         * apk. With no splits, the single file is [apkPath].
         */
        val files = splitApkPaths.ifEmpty { listOf(apkPath) }.map { File(it) }
        return installSplitApkFiles(files, packageName, callback, null, 0)
    }
}
