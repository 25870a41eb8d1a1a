package app.backup.util

import android.content.Context
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.ixlalor.backuprestore.utils.SDCardUtils
import java.io.File

/**
 * Where the app keeps its files on shared storage. Backups and received data live in the app's
 * folder under Android/data on the internal storage ([getBackupRoot]); older versions used the
 * Backup folder at the storage root ([getOldBackupRoot]), and a memory card keeps its backups in
 * its own Backup folder. Transfer caches live in the app's external cache folder.
 */
object StoragePaths {

    /**
     * Folder names joined with File.separator. For example, getTarPath gives the app's cache
     * folder followed by /tar.
     */
    private const val BACKUP_DIR = "Backup"
    private const val APK_DIR = "App"
    private const val PHONE_CLONE_DIR = "PhoneClone"
    /**
     * These three are folders under getCachePath. TAR_CACHE_DIR holds media tar files and TAR_DIR
     * holds app-data tar files, despite their similar names.
     */
    private const val CLONE_CACHE_DIR = "clone_app_data"
    private const val TAR_CACHE_DIR = "tarfile"
    private const val TAR_DIR = "tar"
    private const val TARGET_TAR_DIR = "target_tar"
    /**
     * Relative to the storage root. NOTE_BACKUP_DIR and NOTE_TMP_DIR are both joined below it.
     */
    private const val NOTE_DATA_DIR = "Android/data/com.ixlalor.note"
    private const val NOTE_BACKUP_DIR = "backup/note_backup"
    private const val NOTE_TMP_DIR = "BackupTmpData"

    /**
     * The context is looked up on every use, so this object holds no Context of its own.
     */
    private val context: Context
        get() = BackupRestoreApplication.getAppContext()

    /** Root of the internal shared storage, e.g. /storage/emulated/0. */
    @JvmStatic
    fun getSdCardRoot(): String = SDCardUtils.getInternalSdDirectory(context).path

    /** Storage root of the owner user (user 0). */
    @JvmStatic
    fun getDefaultUserRootPath(): String = getSdCardRoot()

    /** The app's backup folder: Android/data/<package>/Backup on the internal storage. */
    @JvmStatic
    fun getBackupRoot(): String = listOf(getSdCardRoot(), "Android", "data", context.packageName, BACKUP_DIR)
        .joinToString(File.separator)

    /** Backup folder of older versions, Backup at the storage root. */
    @JvmStatic
    fun getOldBackupRoot(): String = getSdCardRoot() + File.separator + BACKUP_DIR

    /** The memory card's Backup folder, or null without a memory card. */
    @JvmStatic
    fun getAlternatePath(): String? =
        SDCardUtils.getExternalSdDirectory(context)?.let { it.path + File.separator + BACKUP_DIR }

    /** Where backups are written: [getBackupRoot]. */
    @JvmStatic
    fun getBackupPath(): String = getBackupRoot()

    /**
     * This is the same folder as getBackupRoot and getBackupPath.
     */
    @JvmStatic
    fun primaryStoragePath(): String = getBackupRoot()

    /** The memory card's backup folder; without a card, the old backup folder. */
    @JvmStatic
    fun secondaryStoragePath(): String = getAlternatePath() ?: fallbackStoragePath()

    /**
     * secondaryStoragePath falls back to this when there is no memory card.
     */
    @JvmStatic
    fun fallbackStoragePath(): String = getOldBackupRoot()

    /** Received and backed-up APK files: App in the backup folder. */
    @JvmStatic
    fun getApkBackupDir(): String = getBackupRoot() + File.separator + APK_DIR

    /**
     * This is the same folder as getApkBackupDir.
     */
    @JvmStatic
    fun getApkSavePath(): String = getApkBackupDir()

    /** APK folder of older versions, App in the old backup folder. */
    @JvmStatic
    fun getSecondaryApkSavePath(): String = getOldBackupRoot() + File.separator + APK_DIR

    /** Folder of the phone clone's own backup data (emptied after a transfer). */
    @JvmStatic
    fun getBackupFolderPath(): String = getBackupRoot() + File.separator + PHONE_CLONE_DIR

    /** The app's cache folder on shared storage (Android/data/<package>/cache). */
    @JvmStatic
    fun getCachePath(): String =
        (context.externalCacheDir ?: File(File(getBackupRoot()).parentFile, "cache")).path

    /** Unpacked app data of cloned (second-space) apps. */
    @JvmStatic
    fun getCloneCachePath(): String = getCachePath() + File.separator + CLONE_CACHE_DIR

    /** Media tar files being sent or received ("TAR-FILE-*"). */
    @JvmStatic
    fun getTarCachePath(): String = getCachePath() + File.separator + TAR_CACHE_DIR

    /** App data packed into tar files for sending. */
    @JvmStatic
    fun getTarPath(): String = getCachePath() + File.separator + TAR_DIR

    /** Received app data tar files waiting to be unpacked. */
    @JvmStatic
    fun getTargetTarPath(): String = getCachePath() + File.separator + TARGET_TAR_DIR

    /** The phone clone folder received media arrive in (see [targetPathPrefix]). */
    @JvmStatic
    fun sourcePathPrefix(): String = getBackupFolderPath()

    /** The storage root received media end up under, keeping their place below [sourcePathPrefix]. */
    @JvmStatic
    fun targetPathPrefix(): String = getSdCardRoot()

    /**
     * Where the notes app's exported data goes on the new phone: its backup folder under
     * Android/data, the same folder the old phone exports to.
     */
    @JvmStatic
    fun getDefaultTargetFolder(): String =
        listOf(getSdCardRoot(), NOTE_DATA_DIR, NOTE_BACKUP_DIR).joinToString(File.separator)

    /**
     * The target for the notes app versions that read restored data from their temporary backup
     * folder (BackupTmpData) under Android/data.
     */
    @JvmStatic
    fun getRangedTargetFolder(): String =
        listOf(getSdCardRoot(), NOTE_DATA_DIR, NOTE_TMP_DIR).joinToString(File.separator)
}
