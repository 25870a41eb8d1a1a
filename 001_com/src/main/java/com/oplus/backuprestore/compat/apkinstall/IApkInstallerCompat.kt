package com.oplus.backuprestore.compat.apkinstall

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 * Common contract for all version-specific installers; instances come from ApkInstallerFactory.
 */
interface IApkInstallerCompat : ReflectClassNameInstance {
    /**
     * 安装Apk文件的API
     *
     * @param splitApkFileList 待安装的apk数组
     * @param packageName      apk安装的包名，一般为基础包名
     * @param callback         安装操作的回调
     * @param extra            额外参数
     * @return                 安装是否成功
     */
    fun installSplitApkFiles(
        splitApkFileList: List<File>,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        extra: String?,
        requestCodeRet: Int = 0,
    ): Boolean

    /**
     * 卸载应用的API
     *
     * @param pkgName 卸载的包名
     * @return        卸载是否成功
     */
    fun uninstallPackage(pkgName: String): Boolean

    /**
     * 安装单个Apk文件的API
     *
     * @param file        单个apk文件
     * @param packageName apk安装的包名
     * @param callback    安装操作的回调
     * @param extra       额外参数
     * @param flags       安装过程的额外参数
     * @return            安装是否成功
     */
    fun installSingleApkFile(
        file: File,
        packageName: String?,
        callback: ApkInstallerCompat.InstallCallback?,
        extra: String?,
        requestCodeRet: Int,
        flags: Int = 0,
    ): Boolean
}
