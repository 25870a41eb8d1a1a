/*
 * Restores a launcher backup on this device: the wallpaper first, then, if the version checks
 * allow, a newer launcher APK, then the launcher's app data. onCreate stores the context and
 * clears the cancel flag. onPrepare reads the continue-restore flag and the source. onRestore uses
 * those flags to choose the phone-clone path or the backup-restore path, and it stores the outcome
 * in mRestoreResult. onDestroy turns that outcome and the cancel flag into the result bundle. The
 * whole launcher restore counts as one progress unit.
 */
package com.ixlalor.plugins.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat
import com.oplus.backuprestore.compat.app.ActivityManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageParserCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat


import com.oplus.backuprestore.common.utils.FileUtils
import app.restore.AppDataRestoreExecutor
import app.restore.LauncherConstants
import app.restore.WallPaperUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets

class OPLauncherRestorePlugin : RestorePlugin() {

    companion object {
        private const val TAG = "OPLauncherRestorePlugin"

        /**
         * The single progress unit for the whole plugin. Progress and result bundles report 1 of
         * it only on success, and 0 otherwise.
         */
        private const val MAX_COUNT = 1

        private const val BUFFER_SIZE = 1024

        /**
         * Android major release numbers. The version checks treat 10 and 11 as interchangeable
         * only when the backup's OS version is 0, and they exclude 11 when the OS version is
         * unknown.
         */
        private const val RELEASE_VERSION_Q = 10
        private const val RELEASE_VERSION_R = 11

        /**
         * Key in the onPrepare bundle. When it is true, the restore takes the phone-clone path
         * even if the source is not phone clone.
         */
        private const val CONTINUE_RESTORE = "continue_restore"
    }

    /**
     * Assigned in onCreate. Any method that touches it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /**
     * Set by onCancel and read only in onDestroy. There it turns a failed result into a cancelled
     * one. The restore steps never check it.
     */
    private var mIsCancel = false

    private var mIsContinueRestore = false

    private var mIsPhoneClone = false

    /**
     * Written only at the end of the path-selection step in onRestore. If onRestore returns early
     * because the root path is missing, it stays false and onDestroy reports failure.
     */
    private var mRestoreResult = false

    override fun onCancel(bundle: Bundle) {
        LogUtils.d(TAG, "onCancel")
        mIsCancel = true
    }

    override fun onContinue(bundle: Bundle) {
        LogUtils.d(TAG, "onContinue")
    }

    override fun onCreate(context: Context, iPluginHandler: BRPluginHandler, config: BREngineConfig) {
        super.onCreate(context, iPluginHandler, config)
        mContext = context
        // Clears only the cancel flag. The other flags keep their values until onPrepare or
        // onRestore overwrites them.
        reset()
        LogUtils.i(TAG, "onCreate ---")
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        LogUtils.d(TAG, "onDestroy")
        // result codes: 1 success, 2 failed, 3 cancelled
        var restoreResult = 2
        // Success takes priority: a cancel that arrives after a successful restore is still
        // reported as success.
        if (mRestoreResult) {
            restoreResult = 1
        } else {
            if (mIsCancel) {
                restoreResult = 3
            }
        }
        // Completed count example: a success gives 1 of 1; a failure or a cancel gives 0 of 1.
        var count = MAX_COUNT
        if (restoreResult != 1) {
            count = 0
        }
        ProgressHelper.putBRResult(bundle, restoreResult)
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        ProgressHelper.putCompletedCount(bundle, count)
        return bundle
    }

    override fun onPause(bundle: Bundle) {
        LogUtils.d(TAG, "onPause")
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        LogUtils.d(TAG, "onPrepare")
        // Both flags must be set here before onRestore runs, because onRestore chooses its path
        // from them.
        mIsContinueRestore = bundle.getBoolean(CONTINUE_RESTORE, false)
        // Exact, case-sensitive match on the engine's source string. Any other value selects the
        // backup-restore path unless continue-restore is set.
        mIsPhoneClone = "PhoneClone" == brEngineConfig.source
        val prepareBundle = Bundle()
        prepareBundle.putInt("max_count", MAX_COUNT)
        LogUtils.logBundle(TAG, "onPrepare bundle =$bundle, prepareBundle =$prepareBundle")
        return prepareBundle
    }

    override fun onPreview(bundle: Bundle): Bundle {
        LogUtils.d(TAG, "onPreview")
        val prepareBundle = Bundle()
        prepareBundle.putInt("max_count", MAX_COUNT)
        LogUtils.logBundle(TAG, "onPreview bundle =$bundle, prepareBundle =$prepareBundle")
        return prepareBundle
    }

    override fun onRestore(bundle: Bundle) {
        LogUtils.logBundle(TAG, "onRestore bundle = " + bundle)
        // A null root returns from onRestore with no progress update. The wallpaper restore is
        // skipped as well.
        val backupRootPath = brEngineConfig.restoreRootPath
        var restorePath: String? = null
        if (backupRootPath != null) {
            restorePath = backupRootPath + File.separator + "OPLauncher"
        }
        if (restorePath == null || restorePath.isEmpty()) {
            LogUtils.e(TAG, "backup path is empty!")
            return
        }
        // The wallpaper is restored before the launcher path is chosen, and its outcome does not
        // affect mRestoreResult.
        WallPaperUtils.doRestore(mContext, restorePath)
        val restoreResult: Boolean = if (mIsPhoneClone || mIsContinueRestore) {
            restoreWhenPhoneClone(restorePath)
        } else {
            restoreWhenBackupRestore(restorePath)
        }
        mRestoreResult = restoreResult
        LogUtils.d(TAG, "onRestore, result = " + restoreResult + " mIsContinueRestore = " + mIsContinueRestore)
        // The launcher is told about restored widgets only after a successful restore.
        if (mRestoreResult) {
            notifyLauncher()
        }
        try {
            // Pauses 1.5 s between the notification and the force-stop below. An interruption is
            // only logged, and the force-stop still runs.
            Thread.sleep(1500)
        } catch (e: InterruptedException) {
            LogUtils.e(TAG, "onRestore, InterruptedException2: $e")
        }
        try {
            val restoreMode = 0
            // Force-stops the launcher whatever the restore result was. Any exception from the
            // call is logged and ignored.
            ActivityManagerCompat.getInstance().forceStopPackage("net.oneplus.launcher", restoreMode, "restore")
        } catch (e: Exception) {
            LogUtils.e(TAG, "forceStopPackage ,exception:" + e.message)
        }

        val progressBundle = Bundle()
        progressBundle.putInt("completed_count", if (mRestoreResult) 1 else 0)
        progressBundle.putInt("max_count", MAX_COUNT)
        // Progress is pushed once, after all steps, as 1 or 0 out of MAX_COUNT.
        brPluginHandler.updateProgress(progressBundle)
    }

    /**
     * Looks for the config file next to the grandparent of the restore root. Example: root
     * /a/b/Data gives /a/OPLauncher/Data.conf. The file's second line is the Android release and
     * the optional third line is the OS version. A file with fewer than two lines, a read failure
     * or any exception (for example a root with no grandparent) gives false.
     */
    private fun checkLauncherApkCanRestoreByConfigFile(engineConfig: BREngineConfig): Boolean {
        val restoreRootPath = engineConfig.restoreRootPath
        val root = File(restoreRootPath)
        val rootName = root.name

        try {
            val filePath = root.parentFile.parent + File.separator + "OPLauncher" +
                File.separator + rootName + ".conf"
            val content = readString(filePath)
            if (content == null) {
                LogUtils.e(TAG, "read string null!")
                return false
            }
            val list = content.split("\\r?\\n".toRegex()).toTypedArray()
            if (list.size > 1) {
                var androidVersion = -1
                if (list.size > 2) {
                    try {
                        // A third line that is not a number leaves the OS version at -1, so the
                        // unknown-OS rule applies.
                        androidVersion = Integer.parseInt(list[2])
                    } catch (e: NumberFormatException) {
                        LogUtils.e(TAG, "parse version exception. str = $androidVersion")
                    }

                }
                val canInstall = checkLauncherApkCanRestoreByAndroidOSVersion(list[1], androidVersion)
                if (!canInstall) {
                    LogUtils.e(TAG, "do not need install by os version. android:" + list[1]
                        + ", os:" + androidVersion)
                }
                return canInstall
            }

        } catch (e: Exception) {
            LogUtils.e(TAG, "checkLauncherApkCanRestoreByConfigFile, exception: $e")
        }

        return false
    }

    /**
     * Decides by the backup's OS version. A negative value needs a current OS below 22, the same
     * Android major, and neither side on 11. A value of 0 needs a current OS below 22 and either
     * the same major or both majors in 10..11. Example: backup "10", current "11.0", currOS 13
     * gives true. A value of 22 or more needs a current OS of 22 or more. Values from 1 to 21 are
     * always refused.
     */
    private fun checkLauncherApkCanRestoreByAndroidOSVersion(apkFromAndroidReleaseVersion: String,
        apkFromOsVersion: Int): Boolean {
        val apkFromAndroid = getFirstNumberFromVersionString(apkFromAndroidReleaseVersion)
        val currAndroid = getFirstNumberFromVersionString(Build.VERSION.RELEASE)
        val currOS = OSVersionCompat.getInstance().getOsVersionCode()
        if (apkFromOsVersion < 0) {
            return currOS < 22 && apkFromAndroid == currAndroid && apkFromAndroid != RELEASE_VERSION_R && currAndroid != RELEASE_VERSION_R
        } else if (apkFromOsVersion == 0) {
            return currOS < 22 && (apkFromAndroid == currAndroid || (apkFromAndroid in RELEASE_VERSION_Q .. RELEASE_VERSION_R && currAndroid in RELEASE_VERSION_Q .. RELEASE_VERSION_R))
        } else if (apkFromOsVersion >= 22) {
            return currOS >= 22
        } else {
            LogUtils.e(TAG, "can not restore launcher apk. apkFromAndroid:$apkFromAndroidReleaseVersion, apkFromOS:$apkFromOsVersion, currAndroid:$currAndroid, currOS:$currOS")
            return false
        }

    }

    /**
     * Example: backup 12345 and installed 12300 both have thousands digit 2, and 12345 is greater,
     * so the result is true. Backup 13345 against installed 12300 fails because the digits differ
     * (3 vs 2). An equal version returns false, so an install happens only for a strictly newer
     * APK.
     */
    private fun checkLauncherApkCanRestoreByLauncherApkVersion(needRestoreApkVersion: Int,
        installedApkVersion: Int): Boolean {
        if (needRestoreApkVersion < 0 || installedApkVersion < 0) {
            LogUtils.e(TAG, "get apk version fail! restore = $needRestoreApkVersion, installed = $installedApkVersion")
            return false
        }
        val code1 = get4Code(needRestoreApkVersion)
        val code2 = get4Code(installedApkVersion)
        if (code1 != code2) {
            LogUtils.e(TAG, "os not matched! restore = $needRestoreApkVersion, installed = $installedApkVersion")
            return false
        }
        LogUtils.i(TAG, "checkLauncherApkCanRestoreByLauncherApkVersion. restore = $needRestoreApkVersion, installed = $installedApkVersion")
        return needRestoreApkVersion > installedApkVersion
    }

    /**
     * Returns the thousands digit. For example, 12345 gives 12, whose last digit is 2; 999 gives 0
     * because the quotient is 0.
     */
    private fun get4Code(versionCode: Int): Int {
        val head = versionCode / 1000
        return if (head > 0) {
            head % 10
        } else {
            0
        }

    }

    private fun restoreWhenBackupRestore(restorePath: String): Boolean {
        var restorePath = restorePath
        val engineConfig = brEngineConfig
        // The config-file check runs first and does not depend on where the APK is found below.
        val canInstall = checkLauncherApkCanRestoreByConfigFile(engineConfig)
        val sepChar = File.separator
        if (!FileUtils.exists(restorePath + sepChar + "net.oneplus.launcher.apk")) {
            // Falls back to a sibling folder. Example: /x/Data/OPLauncher becomes /x/OPLauncher,
            // taking the text up to the first "Data". A path without "Data" ends the restore and
            // reports success.
            val index = restorePath.indexOf("Data")
            if (index == -1) {
                LogUtils.e(TAG, "can not find data folder")
                return true
            }
            restorePath = restorePath.substring(0, index) + "OPLauncher"
        }
        val launcherApkPath = restorePath + sepChar + "net.oneplus.launcher.apk"
        val launcherApkFile = File(launcherApkPath)
        if (!launcherApkFile.exists()) {
            LogUtils.e(TAG, "apk file not exist!")
            return true
        }
        val compat = PackageParserCompat(launcherApkPath)
        val restoreVersion = compat.getVersionCode()
        val restorePkgName = compat.getPackageName()
        val localPkgName = "net.oneplus.launcher"
        // Only an APK whose package name matches is used. Any other name makes the whole restore
        // fail.
        if (TextUtils.equals(restorePkgName, localPkgName)) {
            if (canInstall) {
                val installedVersion = installedLauncherVersionCode
                val needSystemPermission = checkLauncherApkCanRestoreByLauncherApkVersion(restoreVersion, installedVersion)
                if (needSystemPermission) {
                    val installResult = ApkInstallerCompat.getInstance().installApk(launcherApkPath, listOf<String>(launcherApkPath),
                        restorePkgName!!, restoreVersion, null)
                    LogUtils.i(TAG, "install result = $installResult")
                } else {
                    LogUtils.e(TAG, "do not need install by apk version. restore:$restoreVersion, installed:$installedVersion")
                }
            }
            // The installed version is read again so that a newer version from the install just
            // above is seen. If the launcher is not installed (-1) or is older than the backup,
            // the data is skipped but the restore still counts as success.
            val currVersion = installedLauncherVersionCode
            if (currVersion < restoreVersion) {
                LogUtils.e(TAG, "data from higher version, can not restore! restoreVersion = $restoreVersion, currVersion = $currVersion")
                return true
            }
            val backupAppDataFile = File(restorePath + sepChar + "net.oneplus.launcher.tar")
            if (!backupAppDataFile.exists()) {
                LogUtils.d(TAG, "data file not exist. file = " + backupAppDataFile.absolutePath)
                return true
            } else {
                val backupAppDataPath = backupAppDataFile.absolutePath
                return AppDataRestoreExecutor.restoreAppData(backupAppDataPath, "net.oneplus.launcher",
                    mContext)
            }
        }
        LogUtils.d(TAG, "pkg name not matched! restorePkg = $restorePkgName")
        return false
    }

    /**
     * Works like the backup-restore path, but takes the source Android and OS versions from the
     * engine config instead of a file. Here a missing version, an older installed launcher, or
     * missing data all count as failure.
     */
    private fun restoreWhenPhoneClone(restorePath: String): Boolean {
        var restoreLauncherAndroidVersion: String? = brEngineConfig.oldPhoneAndroidVersion
        if (restoreLauncherAndroidVersion == null) {
            return false
        }
        // Keeps only the text after the first 'a'. For example, "a11" becomes "11" before the
        // major version is parsed.
        val index = restoreLauncherAndroidVersion.indexOf('a')
        if (index >= 0) {
            restoreLauncherAndroidVersion = restoreLauncherAndroidVersion.substring(index + 1)
        }
        val restoreLauncherOSVersion = brEngineConfig.oldPhoneOSVersion
        val canInstall = checkLauncherApkCanRestoreByAndroidOSVersion(restoreLauncherAndroidVersion,
            restoreLauncherOSVersion)
        if (!canInstall) {
            LogUtils.e(TAG, "do not need install by os version. android:" + restoreLauncherAndroidVersion
                + ", os:" + restoreLauncherOSVersion)
        }
        val sepChar = File.separator
        val launcherApkPath = restorePath + sepChar + "net.oneplus.launcher.apk"
        val compat = PackageParserCompat(launcherApkPath)
        val restoreVersion = compat.getVersionCode()
        val restorePkgName = compat.getPackageName()
        if (canInstall) {
            val installedVersion = installedLauncherVersionCode
            val needSystemPermission = checkLauncherApkCanRestoreByLauncherApkVersion(restoreVersion, installedVersion)
            if (needSystemPermission) {
                val installResult = ApkInstallerCompat.getInstance().installApk(launcherApkPath, listOf<String>(launcherApkPath),
                    restorePkgName!!, restoreVersion, null)
                LogUtils.i(TAG, "install result = " + installResult)
            } else {
                LogUtils.e(TAG, "do not need install by apk version. restore:$restoreVersion, installed:$installedVersion")
            }
        }
        val currVersion = installedLauncherVersionCode
        if (currVersion < restoreVersion) {
            LogUtils.e(TAG, "data from higher version, can not restore! restoreVersion = $restoreVersion, currVersion = $currVersion")
            return false
        }
        // The data copied from the old phone sits in a temp folder under the restore path. If that
        // folder is absent, ret stays false.
        val dataPath = restorePath + LauncherConstants.getTempDataPath()
        val dataFile = File(dataPath)
        var ret = false
        if (dataFile.exists()) {
            val appInfo = PackageManagerCompat.getInstance().getApplicationInfo2(
                "net.oneplus.launcher", 0)
            if (appInfo == null) {
                LogUtils.e(TAG, "restoreWhenPhoneClone, get app info fail!")
                return false
            }
            // The launcher's existing user data is cleared before the copied data is written into
            // its data directory. The order matters so that old data is not merged with the
            // restored data.
            ActivityManagerCompat.getInstance().clearUserData(
                "net.oneplus.launcher", 0)
            val result = AppDataServiceCompat.getInstance().restore(dataPath,
                appInfo.dataDir, false)
            LogUtils.v(TAG, "restoreWhenPhoneClone, result = $result, dataPath = $dataPath")
            // The data service returns a negative value on failure, so zero and above count as
            // success.
            ret = result >= 0
        }
        return ret
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it as UTF-8. Both streams are closed by
     * use. Any exception, including a missing file, is logged and returns null.
     */
    private fun readString(fileName: String): String? {
        try {
            val inputFile = File(fileName)
            val stream = FileInputStream(inputFile)
            stream.use {
                val outputStream = ByteArrayOutputStream()
                outputStream.use {
                    val b = ByteArray(BUFFER_SIZE)
                    while (true) {
                        val n = stream.read(b)
                        if (n == -1) {
                            break
                        }
                        outputStream.write(b, 0, n)
                    }
                    return outputStream.toString(StandardCharsets.UTF_8.name())
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "readFile exception = $e")
            return null
        }

    }

    /**
     * Examples: "11.0.3" gives 11, "12" gives 12, and an empty string or a non-numeric part before
     * the first dot gives -1.
     */
    private fun getFirstNumberFromVersionString(androidVersion: String): Int {
        if (TextUtils.isEmpty(androidVersion)) {
            return -1
        }
        var firstStr: String? = null
        val index = androidVersion.indexOf(".")
        if (index >= 0) {
            firstStr = androidVersion.substring(0, index)
        }
        if (firstStr == null) {
            firstStr = androidVersion
        }
        try {
            val i = Integer.parseInt(firstStr)
            return i
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG, "parse int exception! version = " + androidVersion + ", e = " + e.message)
            return -1
        }

    }

    /**
     * The package manager is queried on every read, with no caching. The value is -1 when the
     * launcher package is not found.
     */
    private val installedLauncherVersionCode: Int
        get() {
            val packageInfo = PackageManagerCompat.getInstance().getPackageInfo2("net.oneplus.launcher")
            if (packageInfo != null) {
                return packageInfo.versionCode
            }
            return -1
        }

    private fun reset() {
        mIsCancel = false
    }

    /**
     * Sends the same widget-restored action over two routes: a content provider call and then an
     * explicit broadcast to the launcher's receiver. If the provider call fails, the failure is
     * only logged and the broadcast is still sent.
     */
    private fun notifyLauncher() {
        try {
            mContext.contentResolver
                .call(LauncherConstants.getAppWidgetsRestoredUri(),
                    "net.oneplus.launcher.action.APPWIDGET_HOST_RESTORED", "", Bundle())
            LogUtils.i(TAG, "onReceive: sendContentProvider")
        } catch (e: Exception) {
            LogUtils.w(TAG, "need to update launcher. " + e.message)
        }

        val intent = Intent("net.oneplus.launcher.action.APPWIDGET_HOST_RESTORED")
        val componentName = ComponentName("net.oneplus.launcher",
            "net.oneplus.launcher.AppWidgetsRestoredReceiver")
        intent.component = componentName
        mContext.sendBroadcast(intent)
    }
}
