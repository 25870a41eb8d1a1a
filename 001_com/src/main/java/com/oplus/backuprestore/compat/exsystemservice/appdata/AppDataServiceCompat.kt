/*
 * Wraps a service implementation that is loaded by class name through reflection and forwards
 * every interface call to it unchanged. The single shared instance lives in the nested Holder
 * object, so the reflective load happens the first time getInstance is called. The companion also
 * works out, once per process, which native service version is present by listing feature-encoded
 * paths through that same instance. A non-empty listing of a version-0 probe path means at least
 * version 2, and a listing under "Feature_version" may give the exact number. The result is cached
 * in companion fields, and isAppDataServiceAvailable compares it with VERSION_SUPPORTED.
 * unTarWithExcludes adds parsing of a comma-separated exclude string on top of unTar.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor
import appdata.AppDataCallback
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LogUtils

class AppDataServiceCompat(private val proxy: IAppDataServiceCompat) : IAppDataServiceCompat {

    companion object {
        const val TAG = "AppDataServiceCompat"

        const val MAX_THREADS = 4
        const val BUFFER_SIZE = 8

        // 服务版本
        const val DEFAULT_VERSION = 1
        const val VERSION_2 = 2
        const val VERSION_3 = 3

        const val ERR_UNKNOWN = -1  // 未知错误
        const val ERR_TIMEOUT = -2  // 操作超时
        const val ERR_BUSY = -3  // 目标路径正忙
        const val ERR_PERMISSION_DENIED = -4    // 权限不足
        const val ERR_FILE_NOT_FOUND = -5   // 文件或目录不存在
        const val ERR_IO = -6   // IO操作错误
        const val ERR_INVALID_ARGUMENT = -7   // 无效参数
        const val ERR_NOT_SUPPORTED = -8   // 当前设置下不支持此操作

        const val RESULT_SUCCESS = 0
        const val STATUS_FAILED = -1
        const val STATUS_OK = 0

        const val MAX_RETRY_COUNT = 10
        const val DELAY_MILLIS = 500L

        const val MAX_FILE_COUNT = 4
        const val SEPARATOR = ","

        // 原生feature结构
        const val FEATURE_PREFIX = "Feature"
        /**
         * Path listed to read the native version; the version number is the last segment of the
         * first entry's path.
         */
        const val FEATURE_VERSION_PATH = "Feature_version"
        const val DEFAULT_TIMEOUT_MS = 5000

        // 当前所支持服务的版本
        const val VERSION_SUPPORTED = VERSION_2
        // 当前原生支持服务的版本
        private var nativeVersion = DEFAULT_VERSION
        // 原生服务版本是否已被获取
        private var versionChecked = false

        @JvmStatic
        fun getInstance(): AppDataServiceCompat {
            return Holder.instance
        }

        /**
         * 从原生服务获取版本
         */
        @JvmStatic
        fun getNativeServiceVersion(myPackageName: String): Int {
            // After the first call the cached value is returned even if the probe failed, so a
            // failed probe keeps reporting DEFAULT_VERSION until the process restarts.
            if (!versionChecked) {
                // 默认获取版本误差处理
                nativeVersion = DEFAULT_VERSION
                // Exceptions from the listing calls or from toInt land in onFailure. That resets
                // the result to DEFAULT_VERSION even if VERSION_2 had already been set.
                runCatching {
                    // For package "p" this builds "Feature_p_0_5000_/data/user/0/p", which asks
                    // the service to list the app's own data directory.
                    val versionPath =
                        buildFeaturePath(myPackageName, 0, "/data/user/0/$myPackageName")
                    val fileList = getInstance().getAppDataFileList(versionPath) ?: return@runCatching
                    if (fileList.isEmpty()) return@runCatching
                    // A non-empty result shows that the service understands feature-encoded paths,
                    // so it is at least version 2 even if the exact number cannot be read below.
                    nativeVersion = VERSION_2
                    val list = getInstance().getAppDataFileList(FEATURE_VERSION_PATH) ?: return@runCatching
                    if (list.isEmpty()) return@runCatching
                    // An entry path ending in "Feature_version/3" yields "3", so the version is 3.
                    // A null path falls back to VERSION_2. If the marker is absent,
                    // substringAfterLast returns the whole path, and a non-numeric string makes
                    // toInt throw.
                    val numberStr = list[0].path?.substringAfterLast("$FEATURE_VERSION_PATH/")
                    nativeVersion = numberStr?.toInt() ?: VERSION_2
                }.onFailure {
                    LogUtils.e(TAG, "getNativeServiceVersion err $it")
                    nativeVersion = DEFAULT_VERSION
                }
                versionChecked = true
            }
            return nativeVersion
        }

        /**
         * 构造文件检索路径
         */
        fun buildFeaturePrefix(myPackageName: String, version: Int, timeout: Int = DEFAULT_TIMEOUT_MS) =
            "Feature_${myPackageName}_${version}_${timeout}_"

        /**
         * Appends rawPath directly after the prefix. For example, ("p", 2, "/x") gives
         * "Feature_p_2_5000_/x", and a custom timeout replaces the 5000.
         */
        @JvmStatic
        fun buildFeaturePath(
            myPackageName: String,
            version: Int,
            rawPath: String,
            timeout: Int = DEFAULT_TIMEOUT_MS,
        ) = buildFeaturePrefix(myPackageName, version, timeout) + rawPath

        // 通过反射按类名创建代理实现
        object Holder {
            /**
             * The cast requires the class loaded by this name to implement IAppDataServiceCompat.
             * Holder is initialized on first access, so this runs only when getInstance or Holder
             * is first used.
             */
            val proxy: IAppDataServiceCompat = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompatProxy"
            ) as IAppDataServiceCompat
            /**
             * Every caller of getInstance shares this one wrapper around the reflected proxy.
             */
            val instance = AppDataServiceCompat(proxy)
        }
    }

    /** Whether the system's app data service serves the version this app needs. */
    fun isAppDataServiceAvailable(): Boolean =
        getNativeServiceVersion(BackupRestoreApplication.getAppContext().packageName) >= VERSION_SUPPORTED

    override fun waitForService() {
        proxy.waitForService()
    }

    /**
     * This and the other overrides pass their arguments straight to the proxy and return its
     * result unchanged; no codes are translated here.
     */
    override fun backup(srcPath: String, destPath: String): Int {
        return proxy.backup(srcPath, destPath)
    }

    override fun restore(srcPath: String, destPath: String, isChecked: Boolean): Int {
        return proxy.restore(srcPath, destPath, isChecked)
    }

    override fun stopServiceInBackground(): Boolean {
        return proxy.stopServiceInBackground()
    }

    override fun registerCallback(featurePrefix: String?, myPackageName: String, backupType: Int, callback: AppDataCallback) {
        proxy.registerCallback(featurePrefix, myPackageName, backupType, callback)
    }

    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int {
        return proxy.setFilePermission(path, mode, uid, gid)
    }

    override fun setFilePermissionWithModePath(path: String, modePath: String, uid: Int, gid: Int): Int {
        return proxy.setFilePermissionWithModePath(path, modePath, uid, gid)
    }

    override fun setLogEnabled(enabled: Boolean) {
        proxy.setLogEnabled(enabled)
    }

    override fun isSupported(): Boolean {
        return proxy.isSupported()
    }

    override fun rename(srcPath: String, destPath: String): Int {
        return proxy.rename(srcPath, destPath)
    }

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return proxy.getAppDataFileList(path)
    }

    override fun deleteFileOrFolder(path: String): Int {
        return proxy.deleteFileOrFolder(path)
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        return proxy.openAppDataFile(path)
    }

    override fun tar(tarZipPath: String, needTarFilePath: String, needCompress: Boolean, excludePaths: Array<out String?>?): Int {
        return proxy.tar(tarZipPath, needTarFilePath, needCompress, excludePaths)
    }

    override fun unTar(tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<out String?>?): Int {
        return proxy.unTar(tarZipPath, unTarPath, isCompressed, excludePaths)
    }

    // excludes 为以逗号分隔的排除路径
    fun unTarWithExcludes(
        tarZipPath: String,
        unTarPath: String,
        needCompress: Boolean,
        excludes: String?
    ):Int {
        // A null excludes gives a null array, "a,b" gives ["a", "b"], and an empty string gives a
        // one-element array holding "". needCompress is passed on as unTar's isCompressed.
        val excludePaths = excludes?.let { it.split(SEPARATOR).toTypedArray() }
        return unTar(tarZipPath, unTarPath, needCompress, excludePaths)
    }

    override fun updateSelinuxContext(path: String): Int {
        return proxy.updateSelinuxContext(path)
    }
}
