/*
 * Supplies the note-app answers that NoteAppCompat forwards. Most queries return fixed values.
 * isEnabled and isCompatibleVersion compare version numbers, and the two permission checks test
 * the package name and whether the list holds NOTE_BACKUP_TYPE_CODE. isBackupSupported does real
 * work: it makes a folder under the storage root, then has backupNoteData ask the note provider to
 * export XML and copy the app's files into a picture subfolder. Last, it records that folder and a
 * version-dependent target folder in the caller's wrapper. No state is kept between calls.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.OSCompatH2O2Application
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat.Companion.NOTE_BACKUP_TYPE_CODE
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat.Companion.NOTE_FILES_DIR
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat.Companion.NOTE_PACKAGE_NAME
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat.Companion.NOTE_XML_FILE_NAME
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat.Companion.PICTURE_DIR_NAME
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.backup.util.StoragePaths
import java.io.File

class NoteAppCompatProxy : INoteAppCompat {
    companion object{
        const val TAG ="NoteAppCompatProxy"
        /**
         * isBackupSupported appends this to the storage root with File(parent, child). The leading
         * slash does not make it absolute there, so the folder lands beneath the root.
         */
        const val BACKUP_SUBDIR = "/Android/data/com.ixlalor.note/backup/note_backup"
        //color system 兼容最小版本
        const val COLOR_SYSTEM_MIN_VERSION = 57103
        const val RANGE_A_START = 59000
        const val RANGE_A_END = 59029
        const val RANGE_B_START = 120000
        const val RANGE_B_END = 120219
        /**
         * Inclusive floor for isEnabled: version 550 passes, 549 does not.
         */
        const val NOTE_MIN_VERSION_CODE = 550
    }
    override fun isEnabled(): Boolean {
        // Stays 0 when the package info is null or the name is not found, and 0 is below
        // NOTE_MIN_VERSION_CODE, so a missing note app reads as disabled. Other exception types
        // are not caught here.
        var versionCode =0
        try {
            val packInfo = PackageManagerCompat.getInstance().getPackageInfo2(NOTE_PACKAGE_NAME)
            if (packInfo != null) {
                versionCode = packInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.i(TAG, "isNoteSupportOnePlusSwitch, exception: ${e.message}")
        }
        return  NOTE_MIN_VERSION_CODE <= versionCode
    }

    override fun isInstalledApp(packageName: String?): Boolean {
        return  false
    }

    override fun getPrimaryNoteAppInfo(): ApplicationInfo? {
        return null
    }

    override fun isCompatibleVersion(packageName: String?, versionCode: Int): Boolean {
        // This check runs first, so in a new-device flow the answer is false even for a matching
        // name or a high version.
        if (DeviceUtilCompat.getInstance().isNewDeviceFlow) {
            LogUtils.w(TAG, "isO2NoteCanBackup false, is third phone!")
            return false
        }
        // Either this app's own package name or a version of 57103 or more is enough. For example,
        // 57103 with any name gives true, while 57102 with another name gives false.
        return if ((packageName != null && packageName == OSCompatH2O2Application.appContext.getPackageName()) || (versionCode >= 57103)) {
            true
        } else {
            LogUtils.i(TAG, "isO2NoteBackupToColorSystemAll false")
            false
        }
    }

    override  fun matchesVersion(packageName: String?,minVersion: Long): Boolean{
        return  false
    }

    override  fun isSyncEnabled(): Boolean{
        return true
    }

    override fun checkPermissions(packageName: String?, requiredPermissions:ArrayList<String>?):Boolean{
        // A null list counts as not containing the code (null != true), so the note package with
        // null gives true, and any other package gives false. hasPermissions is the reverse for
        // the note package: a list holding NOTE_BACKUP_TYPE_CODE gives false here and true there.
        return  (NOTE_PACKAGE_NAME == packageName) && requiredPermissions?.contains(NOTE_BACKUP_TYPE_CODE) != true

    }

    /**
     * Fills outInfo in place and returns true whether or not backupNoteData succeeds; that result
     * only reaches the log.
     */
    override  fun isBackupSupported(context: Context, outInfo: ApplicationFileInfoWrapper, versionCode: Int): Boolean{
        outInfo.mPackageName = NOTE_PACKAGE_NAME
        val storagePaths = StoragePaths
        val dirPath = File(storagePaths.getSdCardRoot(),BACKUP_SUBDIR)
        if (!dirPath.exists()) {
            dirPath.mkdirs()
        }
        LogUtils.d(TAG,"backupRedNote , path:$dirPath")
        val result = backupNoteData(context,dirPath.absolutePath)
        outInfo.mAndroidDataFolder = dirPath.absolutePath
        // Picks the target folder by passing the versionCode argument to isVersionInRange: 59010
        // or 120100 take the ranged folder, while 60000 takes the default.
        if(isVersionInRange(versionCode)){
            outInfo.mAndroidDataTargetFolder = storagePaths.getRangedTargetFolder()
        }else{
            outInfo.mAndroidDataTargetFolder = storagePaths.getDefaultTargetFolder()
        }
        LogUtils.d(TAG,"backupRedNote end, path:$dirPath, result:$result, ApplicationFileInfo:$outInfo")
        return true
    }

    override  fun hasPermissions(packageName: String?, requiredPermissions:ArrayList<String>?):Boolean {
        return  (NOTE_PACKAGE_NAME == packageName) && requiredPermissions?.contains(NOTE_BACKUP_TYPE_CODE) == true
    }

    override fun isNotePackage(packageName: String?): Boolean {
        return  false
    }

    /**
     * Uses the INoteAppCompat default body through super instead of a fixed answer.
     */
    override  fun isSupportedPackage(packageName: String?): Boolean{
        return  super.isNotePackageLegacy(packageName)
    }

    override fun getNoteAppName(): String{
        return  NOTE_PACKAGE_NAME
    }

    override fun getNoteVersion(packageName: String?) :String{
        return  ""
    }

    override fun getPackageVersion(packageName: String?): String?{
        return  null
    }

    override fun isNoteAppAvailable(): Boolean{
        return false
    }

    override fun isNoteDataPresent(): Boolean {
        return false
    }
    override fun isRestoreAllowed(): Boolean {
       return  false
    }

    override fun isRestorable(isA001MigrateSupported: Boolean, packageName: String?, packageVersion: Long): Boolean {
        return false
    }

    override fun getNoteAppInfo(): ApplicationInfo? {
        return null
    }

    override fun getNoteAppVersion(): String? {
        return  null
    }

    /**
     * Makes two provider calls in order, the XML export and then the folder copy, and returns true
     * only when nothing threw. The Bundles these calls return are ignored, so true does not prove
     * the provider wrote anything. Any exception, including one from a provider call, is logged
     * and turns into false.
     */
    fun backupNoteData(context: Context, basePath: String): Boolean {
        return try {
            LogUtils.d(TAG,"backupOnePlusNote basePath = $basePath")
            val contentResolver = context.contentResolver
            val baseDir = File(basePath)
            if (!baseDir.exists()) {
                baseDir.mkdirs()
            }
            // For basePath B this gives B/OnePlusNote.xml. The file is created empty if missing; a
            // failed creation is only logged, and the provider is still asked to write to that
            // path.
            val xmlFilePath = "$basePath${File.separator}$NOTE_XML_FILE_NAME"
            val xmlFile = File(xmlFilePath)
            if (!xmlFile.exists()) {
                try {
                    xmlFile.createNewFile()
                } catch (e: Exception) {
                    LogUtils.e(TAG,"backupOnePlusNote create file failed")
                }
            }
            val bundle = Bundle()
            bundle.putString(NoteAppCompat.BACKUP_FILENAME_KEY, xmlFilePath)
            contentResolver.call(NoteAppCompat.NOTES_URI, NoteAppCompat.BACKUP_METHOD, null, bundle)
            LogUtils.d(TAG,"backupOnePlusNote write note xml fileName = $xmlFilePath")
            // Ends with a separator, as in B/picture/, and this exact string is the copy
            // destination handed to the provider.
            val picPath = "$basePath${File.separator}$PICTURE_DIR_NAME/"
            val picFile = File(picPath)
            if (!picFile.exists()) {
                picFile.mkdirs()
            }
            val copyFolderBundle = Bundle()
            copyFolderBundle.putString(NoteAppCompat.COPY_SRC_KEY, NOTE_FILES_DIR)
            copyFolderBundle.putString(NoteAppCompat.COPY_DEST_KEY, picPath)
            contentResolver.call(NoteAppCompat.NOTES_URI, NoteAppCompat.COPY_FOLDER_METHOD, null, copyFolderBundle)
            LogUtils.d(TAG,"backupOnePlusNote copy note pic src = $NOTE_FILES_DIR, dest = $picPath")
            true
        } catch (e: Exception) {
            LogUtils.w(TAG,"backupOnePlusNote exception: ${e.message}")
            false
        }
    }

    /*版本号落在 59000..59029 或 120000..120219 区间时使用另一个目标目录
     */
    fun  isVersionInRange(versionCode:Int):Boolean {

        // Both ranges include their ends: 59029 and 120219 give true, 59030 and 120220 give false,
        // and values between the ranges, such as 100000, give false.
        return (versionCode in RANGE_A_START..RANGE_A_END) ||
                (versionCode in RANGE_B_START..RANGE_B_END)
    }
}
