/*
 * Backs up the launcher app's APK, its private data and the wallpaper into a folder named
 * OPLauncher, and reports progress and a final result code to the plugin host. The host calls the
 * methods in order: onCreate looks up the app info, onPrepare picks the mode and, outside
 * phone-clone mode, opens a .conf writer, onPreview estimates the size, onBackup copies, and
 * onDestroy turns the shared flags into a result. In phone-clone mode the data is copied straight
 * into the backup folder. Otherwise it is staged in a private app_tmp directory, tarred into
 * <package>.tar, and the stage is deleted. onCancel only sets a flag, and only the
 * descriptor-based copy loop checks it.
 */
package com.ixlalor.plugins.launcher

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import app.io.FileWriteStream
import app.restore.LauncherConstants
import app.restore.WallPaperUtils
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.oplus.backup.sdk.v2.utils.FileUtils
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.backuprestore.common.utils.FileUtilsCompat
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.StreamUtils
import com.oplus.backuprestore.common.utils.TarUtils
import com.oplus.backuprestore.compat.app.usage.AppStorageStatsCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.nio.charset.StandardCharsets

class OPLauncherBackupPlugin : BackupPlugin() {
    companion object {
        const val TAG = "OPLauncherBackupPlugin"
    }

    /**
     * Set by onBackup and read by onDestroy; it stays false when onBackup stops early.
     */
    private var mBackupResult = false
    /**
     * Set by onCancel; backupByFd checks it before each entry, and onDestroy uses it to pick code
     * 3 over 2.
     */
    private var mIsCancel = false
    /**
     * True when the engine source is "PhoneClone". It selects the copy strategy, and onDestroy
     * treats it as an already flushed config, because no .conf file is opened in that mode.
     */
    private var mIsPhoneClone = false
    /**
     * Set in onBackup from the data service; when true, data is copied file by file through
     * descriptors instead of through the service's backup call.
     */
    private var mIsSupportFD = false
    /**
     * The app and data storage stats plus the wallpaper size, reported by onPreview as the preview
     * data size.
     */
    private var mSize: Long = 0
    /**
     * A buffered UTF-8 writer over mConfStream, created only by initConfigFile. It stays null in
     * phone-clone mode or when the config file cannot be opened.
     */
    private var mWriter: Writer? = null
    private var mConfStream: FileWriteStream? = null
    /**
     * Used only to place the .conf file; onBackup builds its own data path from backupRootPath.
     */
    private var mBackupPath: String? = null
    private var mLauncherAppInfo: ApplicationInfo? = null
    private var mContext: Context? = null

    override fun onCreate(
        context: Context,
        iPluginHandler: BRPluginHandler,
        config: BREngineConfig
    ) {
        super.onCreate(context, iPluginHandler, config)
        LogUtils.infoForce(TAG, "onCreate")
        // The result may be null; onPreview then skips the storage stats, and onBackup stops
        // before copying anything.
        mLauncherAppInfo = PackageManagerCompat.getInstance().getApplicationInfo2(
            "net.oneplus.launcher",
            0
        )
        mContext = context
        reset()
    }

    private fun reset() {
        mSize = 0
        mIsCancel = false
        mIsPhoneClone = false
        mWriter = null
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        LogUtils.infoForce(TAG, "onPrepare")
        // The mode must be known here, because it decides whether a config writer exists before
        // onBackup runs.
        mIsPhoneClone = "PhoneClone" == brEngineConfig.source
        if (mIsPhoneClone) {
            mBackupPath = brEngineConfig.backupRootPath + File.separator + "OPLauncher"
        } else {
            val appInfoFile = File(brEngineConfig.backupRootPath)
            // Two levels above the root: for a root of /a/b/c this gives /a/OPLauncher, and the
            // config file becomes /a/OPLauncher/c.conf. A root with fewer than two parents throws
            // on the non-null assertions.
            mBackupPath = appInfoFile.parentFile!!.parent!! +
                    File.separator +
                    "OPLauncher"
            initConfigFile(
                mBackupPath +
                        File.separator +
                        appInfoFile.name +
                        ".conf"
            )
        }
        val prepareBundle = Bundle()
        // The whole launcher backup counts as one item.
        prepareBundle.putInt("max_count", 1)
        LogUtils.i(TAG, "onPrepare bundle =$bundle, prepareBundle =$prepareBundle")
        return prepareBundle
    }


    override fun onPreview(bundle: Bundle): Bundle {
        LogUtils.infoForce(TAG, "onPreview")
        mLauncherAppInfo?.let {
            val sqe = AppStorageStatsCompat.getInstance().getAppStorageStats(
                it.packageName,
                0
            )
            // Missing stats count as 0. The app part is assigned rather than added, and the
            // wallpaper size is then added on top.
            mSize = (sqe?.app ?: 0) + (sqe?.data ?: 0)
        }
        mSize += WallPaperUtils.getWallpaperFileSize(mContext)
        val previewBundle = Bundle()
        ProgressHelper.putMaxCount(previewBundle, 1)
        ProgressHelper.putPreviewDataSize(previewBundle, mSize)
        LogUtils.i(
            TAG,
            "onPreview bundle =$bundle,prepareBundle =$previewBundle, mSize = $mSize"
        )
        return previewBundle
    }

    override fun onBackup(bundle: Bundle) {
        LogUtils.infoForce(TAG, "onBackup")
        // Unlike mBackupPath, this path sits directly under the root: for a root of /a/b/c the
        // data goes to /a/b/c/OPLauncher, while the .conf file is in /a/OPLauncher.
        val path = brEngineConfig.backupRootPath?.let { it + File.separator + "OPLauncher" }
        val appInfo = mLauncherAppInfo
        // An early return sends no progress update and leaves mBackupResult false.
        if (appInfo == null || path.isNullOrEmpty()) {
            LogUtils.w(
                TAG,
                "onBackup, appInfo is null or path is empty! path:$path"
            )
            return
        }

        mIsSupportFD = AppDataServiceCompat.getInstance().isSupported()
        LogUtils.i(
            TAG,
            "onBackup bundle: $bundle, mIsSupportFD: $mIsSupportFD, backupPath: $path"
        )
        val backupPathFile = File(path)
        if (!backupPathFile.exists()) {
            backupPathFile.mkdirs()
        }
        // A wallpaper failure is only logged and does not affect mBackupResult.
        try {
            WallPaperUtils.doBackup(mContext, path)
        } catch (e: Exception) {
            LogUtils.w(TAG, "WallPaperUtils backup fail:$e")
        }
        LogUtils.d(TAG, "WallPaperUtils do doBackup done !")

        mBackupResult = if (mIsPhoneClone) {
            backupWhenPhoneClone(appInfo, path)
        } else {
            backupWhenBackupRestore(appInfo, path).also {
                // The config is written only after a successful backup with an open writer, as
                // three CRLF-separated lines: the launcher package name, the Android release and
                // the OS version name. A write error is logged and mBackupResult stays true.
                mWriter?.let { writer ->
                    if (it) {
                        try {
                            writer.write(
                                "net.oneplus.launcher\r\n" +
                                        Build.VERSION.RELEASE +
                                        "\r\n" +
                                        OSVersionCompat.getInstance().getOsVersionName()
                            )
                        } catch (e: IOException) {
                            LogUtils.w(
                                TAG,
                                "writeToConfFile exception: $e"
                            )
                        }
                    }
                }
            }
        }
        // completed_count is 1 only when the backup succeeded, out of a max_count of 1.
        val progressBundle = Bundle().apply {
            putInt(
                "completed_count",
                if (mBackupResult) 1 else 0
            )
            putInt(
                "max_count",
                1
            )
        }
        brPluginHandler.updateProgress(progressBundle)
    }

    private fun backupWhenPhoneClone(
        appInfo: ApplicationInfo, path: String
    ): Boolean {
        LogUtils.i(TAG, "backupWhenPhoneClone, path = $path")
        val srcApk = appInfo.publicSourceDir
        val destApkPath =
            path + File.separator + appInfo.packageName +
                    ".apk"
        // Copies the APK to <path>/<package>.apk first; a null publicSourceDir throws here.
        if (!backupLauncherApk(srcApk!!, destApkPath)) {
            LogUtils.w(TAG, "backupWhenPhoneClone, backup apk fail!")
            return false
        }
        val srcData = appInfo.dataDir
        val destData = path + LauncherConstants.getTempDataPath()
        val result = if (mIsSupportFD) {
            backupByFd(srcData!!, destData, srcData)
        } else {
            // The staging directory is emptied first so that no earlier run's files get copied.
            // createParentFolder creates only its missing ancestors, not the directory itself.
            val tmpCacheDir = mContext!!.getDir("app_tmp", 0)
            val tmpCacheDirPath = tmpCacheDir.absolutePath
            //delete cache dir
            FileUtils.deleteFileOrFolder(File(tmpCacheDirPath))
            val cacheDest = File(tmpCacheDirPath)
            if (!cacheDest.exists()) {
                createParentFolder(cacheDest)
            }
            AppDataServiceCompat.getInstance()
                .backup(srcData!!, tmpCacheDirPath!!).also {
                    // The staged data is copied into the backup folder only when the service
                    // returns a non-negative result.
                    if (it >= 0) {
                        FileUtils.copyFolder(tmpCacheDirPath, destData)
                    }
                }
        }
        // A negative result from either branch marks the data as failed. The APK already copied is
        // then removed, so no half backup is left behind.
        if (result < 0) {
            LogUtils.warnForce(
                TAG,
                "back data fail! result = $result, dest = $destData"
            )
            val destApkFile = File(destApkPath)
            if (destApkFile.exists()) {
                destApkFile.delete()
            } else {
                LogUtils.d(TAG, "apk file not exist")
            }
            return false
        }
        return true
    }

    /**
     * Lists the data directory through the data service and recurses into subdirectories. For each
     * regular file it rewrites the path by replacing pName with destPath and copies the bytes
     * through an opened descriptor. For example, pName /d/pkg, file /d/pkg/db/x.db and destPath /t
     * give /t/db/x.db. It returns -1 on an empty or null listing or on cancel, and 1 otherwise;
     * per-file IO errors are only logged.
     */
    private fun backupByFd(srcPath: String?, destPath: String, pName: String): Int {
        val dataServiceCompat = AppDataServiceCompat.getInstance()
        //copy by fd
        val mFileList = dataServiceCompat.getAppDataFileList(srcPath!!)
        if (mFileList.isNullOrEmpty()) {
            return -1
        }
        for (file in mFileList) {
            if (mIsCancel) {
                return -1
            }
            // type 4 is a directory, type 8 a regular file
            if (file.fileType == 4) {
                //need to copy folder
                backupByFd(file.path, destPath, pName)
            } else if (file.fileType == 8) {
                val path = file.path!!
                // replace swaps every occurrence of pName in the path, not just the leading one.
                val destFullPath = path.replace(pName, destPath)
                val pfd =
                    AppDataServiceCompat.getInstance().openAppDataFile(file.path!!)
                // A file whose descriptor cannot be opened is skipped without a log.
                pfd?.let {
                    try {
                        FileUtils.copyFile(
                            FileInputStream(it.fileDescriptor),
                            destFullPath
                        )
                    } catch (e: IOException) {
                        LogUtils.e(
                            TAG,
                            "backupByFd error:$e"
                        )
                    } finally {
                        // Closes the descriptor whether or not the copy threw.
                        StreamUtils.closeQuietly(true, it)
                    }
                }
            }
        }
        return 1
    }


    /**
     * Copies the APK into path, stages the data under app_tmp plus the temp data path, tars the
     * stage into <path>/<package>.tar and deletes the stage. It returns false if any step fails.
     */
    private fun backupWhenBackupRestore(
        appInfo: ApplicationInfo, path: String
    ): Boolean {
        LogUtils.i(TAG, "backupWhenBackupRestore, path = $path")
        val srcApk = appInfo.publicSourceDir
        val destApk =
            path + File.separator + appInfo.packageName + ".apk"
        if (!backupLauncherApk(srcApk!!, destApk)) {
            LogUtils.w(
                TAG,
                "backupLauncherApkAndData, backup apk fail!"
            )
            return false
        }

        val srcData = appInfo.dataDir
        // 先备份数据到缓存目录
        val tmpCacheDir = mContext!!.getDir("app_tmp", 0)
        val tmpCacheDirPath = tmpCacheDir.absolutePath
        // destData is computed before the delete below, which removes the whole app_tmp tree, so
        // destData never survives from an earlier run.
        val destData = tmpCacheDirPath + LauncherConstants.getTempDataPath()

        // 先删除原有缓存
        FileUtils.deleteFileOrFolder(File(tmpCacheDirPath))

        val result = if (mIsSupportFD) {
            backupByFd(srcData!!, destData, srcData)
        } else {
            // The parents of destData must be recreated, because app_tmp was just deleted.
            val cacheDest = File(destData)
            if (!cacheDest.exists()) {
                createParentFolder(cacheDest)
            }
            AppDataServiceCompat.getInstance().backup(
                srcData!!, destData
            )
        }
        if (result < 0) {
            LogUtils.warnForce(
                TAG,
                "back data fail! result = $result, dest = $destData"
            )
            val f = File(destApk)
            if (f.exists()) {
                f.delete()
            } else {
                LogUtils.d(TAG, "apk file not exist")
            }
            return false
        }
        // tar data to backup path
        val dstDataTar =
            path + File.separator + appInfo.packageName + ".tar"
        // The stage is deleted whether or not tarring succeeded.
        val tarResult = tarAppData(destData, dstDataTar)
        // delete cache
        FileUtils.deleteFileOrFolder(File(tmpCacheDirPath))
        if (!tarResult) {
            LogUtils.w(
                TAG,
                "tar app data fail! path = $dstDataTar"
            )
            return false
        }
        return true
    }

    /**
     * Only the descriptor-based loop polls this flag; the service backup and folder copy run to
     * completion.
     */
    override fun onCancel(bundle: Bundle) {
        mIsCancel = true
        LogUtils.i(TAG, "onCancel bundle =$bundle")
    }

    override fun onPause(bundle: Bundle) {
        LogUtils.i(TAG, "onPause bundle =$bundle")
    }

    override fun onContinue(bundle: Bundle) {
        LogUtils.i(TAG, "onContinue bundle =$bundle")
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        // In phone-clone mode conflush starts true. Otherwise it becomes true only when the flush
        // succeeds and mConfStream is non-null. For example, a successful backup whose config file
        // could not be opened leaves conflush false, so the result is 2, or 3 if cancelled.
        var conflush = mIsPhoneClone
        mWriter?.let {
            // Closes the writer after the flush, and the nested use closes mConfStream too, so
            // neither stays open after destroy.
            it.use {
                try {
                    it.flush()
                    mConfStream?.use {
                        conflush = true
                    }
                } catch (e: IOException) {
                    LogUtils.w(TAG, "onDestroy, IOException: $e")
                }
            }
        }
        // 1: success, 3: canceled, 2: error
        val result = if (mBackupResult && conflush) {
            1
        } else {
            if (mIsCancel) {
                3
            } else {
                2
            }
        }
        // Writes the result into the host's own bundle and returns that same bundle.
        ProgressHelper.putBRResult(bundle, result)
        ProgressHelper.putMaxCount(bundle, 1)
        ProgressHelper.putCompletedCount(
            bundle,
            if (result == 1) 1 else 0
        )
        LogUtils.debugForce(
            TAG,
            "onDestroy bundle =$bundle"
        )
        return bundle
    }

    /**
     * If mBackupPath exists as a plain file, it is deleted and recreated as a directory. An
     * existing config file is reused rather than recreated. Any failure leaves mWriter null, which
     * later makes onDestroy report a non-success code.
     */
    private fun initConfigFile(path: String) {
        val backupPathFile = File(mBackupPath)
        if (backupPathFile.exists() && backupPathFile.isFile) {
            backupPathFile.delete()
        }
        if (!backupPathFile.exists()) {
            backupPathFile.mkdirs()
        }
        val configFile = File(path)
        if (!configFile.exists()) {
            try {
                if (!configFile.createNewFile()) {
                    LogUtils.w(TAG, "create config file false!")
                    return
                }
            } catch (e: IOException) {
                LogUtils.w(TAG, "initConfigFile, IOException = $e")
                return
            }
        }
        try {
            mConfStream = FileWriteStream(configFile)
            mWriter = BufferedWriter(
                OutputStreamWriter(
                    mConfStream,
                    StandardCharsets.UTF_8
                )
            )
        } catch (e: IOException) {
            LogUtils.w(TAG, "initConfigFile2, IOException = $e")
        }
    }

    /**
     * Tries the data service's tar first and falls back to TarUtils when it returns non-zero. If
     * both fail, any partial tar file is deleted and false is returned. A missing source folder
     * counts as success.
     */
    private fun tarAppData(tarSrcFolder: String, tarDst: String): Boolean {
        var result = true
        val srcDir = File(tarSrcFolder)
        if (!srcDir.exists()) {
            return result
        }
        val excludes = arrayOf<String>()
        // tar data first
        var tarResult =
            AppDataServiceCompat.getInstance().tar(
                tarDst,
                tarSrcFolder,
                false,
                excludes
            )
        if (tarResult != 0) {
            tarResult = TarUtils.tar(
                tarSrcFolder,
                tarDst
            )
        }
        if (tarResult != 0) {
            val tarDstFile = File(tarDst)
            if (tarDstFile.exists()) {
                FileUtils.deleteFileOrFolder(tarDstFile)
            }
            LogUtils.infoForce(TAG, "tar app data error, delete tmp data")
        }

        if (tarResult != 0) {
            result = false
        }
        return result
    }

    /**
     * Copies with FileUtils.nioTransferCopy; any exception is logged and yields false.
     */
    private fun backupLauncherApk(
        srcApk: String, destApk: String
    ): Boolean {
        var result = false
        LogUtils.i(
            TAG,
            "backupLauncherApk copyFile $srcApk ---> $destApk"
        )
        try {
            val srcApkFile = File(srcApk)
            val destApkFile = File(destApk)
            FileUtils.nioTransferCopy(srcApkFile, destApkFile)
            result = true
            LogUtils.i(
                TAG,
                "backupLauncherApk success!"
            )
        } catch (e: Exception) {
            LogUtils.warnForce(
                TAG,
                "backupLauncherApk, Exception: $e"
            )
        }
        return result
    }

    /**
     * Creates the missing ancestors of file from the top down, calling mkdir and then
     * setPermissions with 511, -1, -1 on each; file itself is not created. A failed mkdir is
     * logged, and the loop still applies the permissions and moves on.
     */
    private fun createParentFolder(file: File?) {
        file?.let {
            val parent = file.parentFile
            if (parent != null && !parent.exists()) {
                createParentFolder(parent)
                if (!parent.mkdir()) {
                    LogUtils.errorForce(
                        TAG,
                        "mkdir failed, parentFile = $parent"
                    )
                }
                FileUtilsCompat.getInstance().setPermissions(
                    parent.toString(), 511, -1, -1
                )
            }
        }
    }
}
