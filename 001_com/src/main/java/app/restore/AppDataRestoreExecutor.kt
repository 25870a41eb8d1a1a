/*
 * Restores a launcher backup: the tar is extracted into a private temporary directory, the
 * extracted data folder is located, and its contents are handed to the app data service for
 * copying into the app's data directory. The temporary directory is wiped before extraction so
 * stale files from an earlier run cannot be restored by mistake. The launcher's user data is
 * cleared just before the copy.
 */
package app.restore

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.TarUtils
import com.oplus.backuprestore.compat.app.ActivityManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import java.io.File

/**
 * 执行实际的应用数据恢复操作。
 */
object AppDataRestoreExecutor {
    const val TAG = "OPLauncherRestorePlugin_AppDataBackupRestoreExecutor"

    /**
     * 解压并恢复 tar 包中的 Launcher 数据目录。
     *
     * @param tarPath     待恢复的 tar 文件路径。
     * @param packageName 目标应用包名（用于定位 data 目录）。
     * @param context     用于获取临时目录的上下文。
     * @return 恢复结果不小于 0 时返回 true，否则返回 false。
     */
    fun restoreAppData(tarPath: String, packageName: String, context: Context): Boolean {
        val tMpDirName = packageName + "_rtmp"
        val dirPath = context.getDir(tMpDirName, Context.MODE_PRIVATE)
        val appDataServiceCompat: AppDataServiceCompat =
            AppDataServiceCompat.getInstance()
        // Wipes any leftovers from a previous restore before reuse; the directory is re-created
        // below if the delete removed it.
        appDataServiceCompat.deleteFileOrFolder(dirPath.absolutePath)
        if (!dirPath.exists()) {
            dirPath.mkdirs()
        }
        val applicationInfo = PackageManagerCompat.getInstance().getApplicationInfo2(packageName, 0)
        // Stays at -1 unless the restore call runs, so a missing package or a missing or empty tar
        // yields false.
        var restoreApplicationResult = -1
        if (applicationInfo != null) {
            val tarDest = dirPath.absolutePath
            val destPath = applicationInfo.dataDir
            val srcFile = File(tarPath)
            // A zero-length or unreadable file is treated as broken and nothing is restored.
            if ((srcFile.exists() && srcFile.canRead()) && srcFile.length() > 0) {
                val untarRet = TarUtils.untar(srcFile, tarDest)
                LogUtils.d(
                    TAG, "restoreApplicationData untar result:" + untarRet +
                            ", src = " + tarPath + ", dest = " + tarDest
                )
                // The tar stores an absolute app_tmp path, so it is appended whole under the
                // extraction root, ending in /net.oneplus.launcher/data/data/net.oneplus.launcher.
                val relativeSrcPath = context.getDir("app_tmp", Context.MODE_PRIVATE)
                    .absolutePath + LauncherConstants.getTempDataPath()
                var src = tarDest + relativeSrcPath
                val newDiffFile = File(src)
                // Older backups instead hold the data at <extraction
                // root>/data/data/<packageName>; if neither layout exists, the method returns
                // false.
                if (!newDiffFile.exists()) {
                    LogUtils.w(TAG, "new data file not exist, try to use old file! src = $src")
                    // 兼容老数据
                    src = "$tarDest/data/data${File.separator}$packageName"
                    val oldDiffFile = File(src)
                    if (!oldDiffFile.exists()) {
                        LogUtils.w(TAG, "old data file not exist, return! src = $src")
                        return false
                    }
                }
                // Clears the launcher package's data, whatever packageName was given, before the
                // restored files are written.
                ActivityManagerCompat.getInstance().clearUserData(LauncherConstants.LAUNCHER_PACKAGE, 0)
                // dataDir is asserted non-null here, so a package without one throws instead of
                // returning false.
                restoreApplicationResult = AppDataServiceCompat.getInstance().restore(src, destPath!!, false)

                LogUtils.d(
                    TAG,
                    "restoreApplicationData restore result = " + restoreApplicationResult +
                            ", src = " + src + ", dest = " + destPath
                )
            } else {
                LogUtils.e(TAG, "restoreApplicationData tar file not exist or broken")
            }
        }
        AppDataServiceCompat.getInstance().deleteFileOrFolder(dirPath.absolutePath)
        return if (restoreApplicationResult >= 0) {
            true
        } else false
    }
}
