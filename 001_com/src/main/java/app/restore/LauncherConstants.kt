/*
 * Holds the launcher identifiers, file suffixes and path pieces used by the backup and restore
 * code, plus the content URI used for widget restore.
 */
package app.restore

import android.net.Uri
import java.io.File

/**
 * Launcher 备份与恢复相关常量。
 */
object LauncherConstants {
    @JvmField
    val APPWIDGETS_RESTORED_URI: Uri =
        Uri.parse("content://" + LauncherConstants.LAUNCHER_PACKAGE + ".appwidgetsrestored.provider")

    fun getAppWidgetsRestoredUri(): Uri {
        return APPWIDGETS_RESTORED_URI
    }

    /**
     * With "/" as separator this returns /net.oneplus.launcher/data/data/net.oneplus.launcher, a
     * path relative to the app_tmp directory.
     */
    @JvmStatic
    fun getTempDataPath(): String {
        val str = File.separator
        return str + "net.oneplus.launcher" + DATA_DATA_DIR + str + "net.oneplus.launcher"
    }

    const val LAUNCHER_NAME: String = "OPLauncher"

    const val LAUNCHER_PACKAGE: String = "net.oneplus.launcher"

    /**
     * Same name the restore executor passes to getDir to find the path stored inside the tar.
     */
    const val TMP_DIR_NAME: String = "app_tmp"

    const val CONF_SUFFIX: String = ".conf"

    const val TAR_SUFFIX: String = ".tar"

    const val APK_SUFFIX: String = ".apk"

    const val DATA_DATA_DIR: String = "/data/data"

    const val ACTION_APPWIDGET_HOST_RESTORED: String = "net.oneplus.launcher.action.APPWIDGET_HOST_RESTORED"

    const val APPWIDGET_RESTORED_RECEIVER: String = "net.oneplus.launcher.AppWidgetsRestoredReceiver"

    const val ACTION_APPWIDGET_HOST_RESTORED_ALIAS: String =
        "net.oneplus.launcher.action.APPWIDGET_HOST_RESTORED"
}
