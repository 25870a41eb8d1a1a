/*
 * Declares the app-data service operations: permissions, SELinux context, delete, rename, backup,
 * restore, tar and untar, mostly returning an Int status. It also covers service lifecycle and
 * callback registration.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

import appdata.AppDataCallback

interface IAppDataServiceCompat : ReflectClassNameInstance {

    fun isSupported(): Boolean
    fun setLogEnabled(logEnabled: Boolean)

    fun openAppDataFile(path: String): ParcelFileDescriptor?
    fun updateSelinuxContext(path: String): Int
    fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int
    fun setFilePermissionWithModePath(path: String, modePath: String, uid: Int, gid: Int): Int
    fun deleteFileOrFolder(path: String): Int
    fun backup(srcPath: String, destPath: String): Int
    /**
     * The default of false applies to calls through this interface or through an implementing
     * class, because Kotlin overrides cannot declare their own defaults.
     */
    fun restore(srcPath: String, destPath: String, linkBackupFiles: Boolean = false): Int
    fun rename(srcPath: String, destPath: String): Int
    fun tar(tarZipPath: String, needTarFilePath: String, needCompress: Boolean, excludePaths: Array<out String?>?): Int
    fun unTar(tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<out String?>?): Int
    fun stopServiceInBackground(): Boolean
    fun waitForService()
    fun getAppDataFileList(path: String): List<BaseFileWrapper>?
    fun registerCallback(key: String?, myPackageName: String, type: Int, callback: AppDataCallback)
}
