/*
 * Gives the rest of the program one entry point for questions about the note app. Each override
 * passes its arguments unchanged to an INoteAppCompat that is created by class name at run time,
 * and returns that object's answer as is. Callers reach the wrapper through instance, which reads
 * the nested Holder; the proxy is built on that first read and reused afterwards. Three helpers
 * combine forwarded answers with a fixed package name. The companion also holds the URI, method
 * names, bundle keys, file names and folders used for calls to the note app's content provider.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Every override below only forwards to proxy, and any interface member not overridden here still
 * reaches proxy through the by clause.
 */
class NoteAppCompat(private val proxy: INoteAppCompat) : INoteAppCompat by proxy {

    override fun isEnabled(): Boolean {
        return proxy.isEnabled()
    }

    override fun isInstalledApp(packageName: String?): Boolean {
        return proxy.isInstalledApp(packageName)
    }

    override fun getPrimaryNoteAppInfo(): ApplicationInfo? {
        return proxy.getPrimaryNoteAppInfo()
    }

    override fun isCompatibleVersion(packageName: String?, versionCode: Int): Boolean {
        return proxy.isCompatibleVersion(packageName, versionCode)
    }

    override fun matchesVersion(packageName: String?,minVersion: Long): Boolean {
        return proxy.matchesVersion(packageName,minVersion)
    }

    override  fun isSyncEnabled(): Boolean{
        return proxy.isSyncEnabled()
    }

    override fun checkPermissions(packageName: String?, requiredPermissions:ArrayList<String>?):Boolean{
        return  proxy.checkPermissions(packageName, requiredPermissions)
    }

    override  fun isBackupSupported(context: Context, wrapper: ApplicationFileInfoWrapper, minVersion: Int): Boolean{
        return  proxy.isBackupSupported(context, wrapper, minVersion)
    }

    override  fun hasPermissions(packageName: String?, requiredPermissions:ArrayList<String>?):Boolean{
        return  proxy.hasPermissions(packageName, requiredPermissions)
    }

    override fun isNotePackage(packageName: String?): Boolean {
        return  proxy.isNotePackage(packageName)
    }

    override  fun isSupportedPackage(packageName: String?): Boolean{
        return  proxy.isSupportedPackage(packageName)
    }

    override fun getNoteAppName(): String{
        return proxy.getNoteAppName()
    }

    override fun getNoteVersion(packageName: String?) :String?{
        return proxy.getNoteVersion(packageName)
    }

    override fun getPackageVersion(packageName: String?): String?{
        return proxy.getPackageVersion(packageName)
    }

    override fun isNoteAppAvailable(): Boolean{
        return  proxy.isNoteAppAvailable()
    }

    override fun isNoteDataPresent(): Boolean {
        return proxy.isNoteDataPresent()
    }
    override fun isRestoreAllowed(): Boolean {
        return proxy.isRestoreAllowed()
    }

    override fun isRestorable(isA001MigrateSupported: Boolean, packageName: String?, packageVersion: Long): Boolean {
        return proxy.isRestorable(isA001MigrateSupported, packageName, packageVersion)
    }

    override fun getNoteAppInfo(): ApplicationInfo? {
        return proxy.getNoteAppInfo()
    }

    override fun getNoteAppVersion(): String? {
        return proxy.getNoteAppVersion()
    }
    /**
     * True when either forwarded check says yes. isRestoreAllowed runs first, and
     * isNoteDataPresent is skipped once it returns true. With NoteAppCompatProxy both answer
     * false, so the result is false.
     */
    fun isNoteBackupEnabled(): Boolean {
        return isRestoreAllowed() || isNoteDataPresent()
    }

    /**
     * isSupportedPackage is asked first, and the exact-name test runs only when it returns false.
     */
    fun  isNoteRelatedPackage(packageName: String?): Boolean {
        return isSupportedPackage(packageName) || isNotePackageName(packageName)
    }

    /**
     * Exact, case-sensitive match against NOTE_PACKAGE_NAME; null never matches because the
     * constant is not null.
     */
    fun isNotePackageName(packageName: String?): Boolean {
        return NOTE_PACKAGE_NAME == packageName
    }


    companion object {

        /**
         * The proxy's checkPermissions and hasPermissions look for this value as one element of
         * the requiredPermissions list.
         */
        const val NOTE_BACKUP_TYPE_CODE = "818005"

        const val NOTE_PACKAGE_NAME = "com.ixlalor.note"

        const val NOTE_VERSION_LIMIT  = 650


        @JvmStatic
        val instance : NoteAppCompat
            get() = Holder.instance

        /**
         * Kotlin initialises this object on first use, so the reflective creation happens only
         * when instance is first read. JVM class initialisation runs it once, even with concurrent
         * callers. If the created object is not an INoteAppCompat, or the call yields null, the
         * cast throws and that first read fails.
         */
        object Holder{
            val proxy =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.brplugin.NoteAppCompatProxy") as INoteAppCompat
            val instance: NoteAppCompat = NoteAppCompat(proxy)
        }
        /**
         * The three parts are const vals inlined at compile time, so declaring them further down
         * still yields the full prefix + authority + path URI here.
         */
        @JvmField val NOTES_URI = Uri.parse("${CONTENT_URI_PREFIX}${NOTE_PROVIDER_AUTHORITY}${NOTES_URI_PATH}")
        /**
         * These are the method names and bundle keys for ContentResolver.call on NOTES_URI. The
         * proxy's backup sends BACKUP_METHOD with BACKUP_FILENAME_KEY, then COPY_FOLDER_METHOD
         * with COPY_SRC_KEY and COPY_DEST_KEY.
         */
        const val BACKUP_METHOD = "METHOD_BACKUP"
        const val BACKUP_FILENAME_KEY = "KEY_BACKUP_FILENAME"
        const val BACKUP_COUNT_KEY = "KEY_BACKUP_COUNT"

        const val RESTORE_SIZE_METHOD = "METHOD_RESTORE_SIZE"
        const val RESTORE_TOTAL_SIZE_KEY = "KEY_RESTORE_TOTAL_SIZE"
        const val RESTORE_METHOD = "METHOD_RESTORE"
        const val BACKUP_COUNT_METHOD = "METHOD_BACKUP_COUNT"
        const val RESTORE_FILENAME_KEY = "KEY_RESTORE_FILENAME"
        const val RESTORE_COUNT_METHOD = "METHOD_RESTORE_COUNT"
        const val RESTORE_COUNT_KEY = "KEY_RESTORE_COUNT"

        const val COPY_FOLDER_METHOD = "METHOD_COPY_FOLDER"
        const val COPY_SRC_KEY = "KEY_COPY_FOLDER_SRC"
        const val COPY_DEST_KEY = "KEY_COPY_FOLDER_DES"

        const val NOTE_XML_FILE_NAME = "OnePlusNote.xml"
        const val NOTE_FILES_DIR = "/data/user/0/com.ixlalor.note/files"
        const val PICTURE_DIR_NAME = "picture"
        const val NOTE_NAME = "Note"

        const val CONTENT_URI_PREFIX = "content://"
        const val NOTE_PROVIDER_AUTHORITY = "com.ixlalor.provider.Note"
        const val NOTES_URI_PATH = "/notes"

        const val BACKUP_TMP_DIR = "/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData"
    }
}
