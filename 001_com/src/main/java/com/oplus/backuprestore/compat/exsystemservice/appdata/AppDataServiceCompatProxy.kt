/*
 * Adapts the service object from AppDataServiceFactory to IAppDataServiceCompat by passing each
 * call and its result straight through. The wrapped object is created by the factory whenever no
 * argument is supplied. Because the only constructor parameter has a default, Kotlin also
 * generates a no-argument constructor, so code that creates this class by name gets the factory
 * instance.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor
import appdata.AppDataCallback
import appdata.AppDataServiceFactory

/**
 * 代理 IAppDataServiceCompat
 */
class AppDataServiceCompatProxy(private val compat: IAppDataServiceCompat = AppDataServiceFactory.create()) : IAppDataServiceCompat {

    override fun waitForService() {
        compat.waitForService()
    }

    override fun backup(srcPath: String, destPath: String): Int {
        return compat.backup(srcPath, destPath);
    }

    override fun restore(srcPath: String, destPath: String, isChecked: Boolean): Int {
        return compat.restore(srcPath, destPath, isChecked);
    }

    override fun stopServiceInBackground(): Boolean {
        return compat.stopServiceInBackground();
    }

    /**
     * The parameter names differ from the wrapper's (rootPath and storage versus featurePrefix and
     * backupType). The values are still passed on by position in the same order.
     */
    override fun registerCallback(rootPath: String?, myPackageName: String, storage: Int, callback: AppDataCallback) {
        compat.registerCallback(rootPath, myPackageName, storage, callback);
    }

    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int {
        return compat.setFilePermission(path, mode, uid, gid);
    }

    override fun setFilePermissionWithModePath(path: String, modePath: String, uid: Int, gid: Int): Int {
        return compat.setFilePermissionWithModePath(path, modePath, uid, gid);
    }

    override fun setLogEnabled(enabled: Boolean) {
        compat.setLogEnabled(enabled)
    }

    override fun isSupported(): Boolean {
        return compat.isSupported();
    }

    override fun rename(srcPath: String, destPath: String): Int {
        return compat.rename(srcPath, destPath);
    }

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return compat.getAppDataFileList(path);
    }

    override fun deleteFileOrFolder(path: String): Int {
        return compat.deleteFileOrFolder(path);
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        return compat.openAppDataFile(path)
    }

    /**
     * The exclude array may be null and is handed over as is; any meaning of null versus empty is
     * left to the wrapped service.
     */
    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        needCompress: Boolean,
        excludePaths: Array<out String?>?
    ): Int {
        return compat.tar(tarZipPath, needTarFilePath, needCompress, excludePaths);
    }

    /**
     * Same pass-through as tar. isCompressed tells the service whether the archive at tarZipPath
     * is compressed.
     */
    override fun unTar(
        tarZipPath: String,
        unTarPath: String,
        isCompressed: Boolean,
        excludePaths: Array<out String?>?
    ): Int {
        return compat.unTar(tarZipPath, unTarPath, isCompressed, excludePaths);
    }

    override fun updateSelinuxContext(path: String): Int {
        return compat.updateSelinuxContext(path);
    }
}
