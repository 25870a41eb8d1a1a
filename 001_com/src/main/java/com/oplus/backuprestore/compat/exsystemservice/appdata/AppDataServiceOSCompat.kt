/*
 * Routes every app data operation to one delegate chosen on first use: AppDataServiceOSCompatV113,
 * which talks to a system binder service, when OSVersionCompat reports OS 11.3, otherwise
 * AppDataServiceOSCompatVO. The delegate is cached in mCompat and reused for the life of this
 * object, so its connection and started state persist across calls. Each override forwards its
 * arguments unchanged and maps a null delegate to a fixed fallback: false, null or -1.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * App data服务OSCompat
 *
 * @property mCompat [AppDataServiceCompat]
 */
open class AppDataServiceOSCompat : AppDataServiceCompat() {
    /**
     * m compat
     *
     * volatile
     */
    @Volatile
    private var mCompat: AppDataServiceCompat? = null


    /**
     * 解析OSCompat
     *
     * @return [AppDataServiceCompat?]
     */
    private fun resolveDelegate(): AppDataServiceCompat? {
        // Only the first call consults the OS version; later calls return the cached delegate even
        // if it never started.
        if (mCompat == null) {
            mCompat = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                AppDataServiceOSCompatV113()
            } else {
                AppDataServiceOSCompatVO()
            }
        }
        return mCompat
    }

    override fun isServiceStarted(): Boolean {
        return resolveDelegate()?.isServiceStarted() ?: false
    }

    override fun startService() {
        resolveDelegate()?.startService()
    }

    override fun stopService(): Boolean {
        return resolveDelegate()?.stopService() ?: false
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        return resolveDelegate()?.openAppDataFile(path)
    }

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return resolveDelegate()?.getAppDataFileList(path)
    }

    override fun rename(srcPath: String, destPath: String): Int {
        // -1 is the failure code used by all Int-returning operations here and in both delegates.
        return resolveDelegate()?.rename(srcPath, destPath) ?: -1
    }

    override fun backup(srcPath: String, destPath: String): Int {
        return resolveDelegate()?.backup(srcPath, destPath) ?: -1
    }

    override fun restore(srcPath: String, destPath: String, force: Boolean): Int {
        return resolveDelegate()?.restore(srcPath, destPath, force) ?: -1
    }

    override fun deleteFileOrFolder(path: String): Int {
        return resolveDelegate()?.deleteFileOrFolder(path) ?: -1
    }

    override fun setFilePermission(path: String, userId: Int, groupId: Int, modle: Int): Int {
        return resolveDelegate()?.setFilePermission(path, userId, groupId, modle) ?: -1
    }

    override fun tar(tarZipPath: String, needTarFilePath: String, reTar: Boolean, exclude: Array<String>?): Int {
        return resolveDelegate()?.tar(tarZipPath, needTarFilePath, reTar, exclude) ?: -1
    }

    override fun unTar(tarZipPath: String, unTarPath: String, rename: Boolean, exclude: Array<String>?): Int {
        return resolveDelegate()?.unTar(tarZipPath, unTarPath, rename, exclude) ?: -1
    }

}
