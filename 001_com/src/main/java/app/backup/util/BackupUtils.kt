/*
 * Locates, measures and deletes backup files on storage. getApkFiles finds an App folder under the
 * storage root that holds the given directory. It keeps the apk files whose base name the app
 * filter does not blacklist, splitting names with getFileExtension and getFileBaseName.
 * deleteBackupFiles treats each entry's grandparent as a backup root with sibling App and .Preview
 * folders, and removes the entry together with its matching .conf and .preview files.
 */
package app.backup.util

import android.annotation.SuppressLint
import com.oplus.backuprestore.common.utils.FileUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.filter.AppFilter
import java.io.File

object BackupUtils {
    const val TAG = "BackupUtils"

    /** APK拓展名称 */
    const val APK_EXTENSION = "apk"

    /** APK配置文件拓展名 */
    const val CONF_EXTENSION = ".conf"

    /** 计算文件夹大小，并减去排除路径的大小 */
    @JvmStatic
    @SuppressLint("NewApi")
    fun getFolderSizeExcluding(
        folderFile: File,
        excludedFolders: List<String?>?
    ): Long {
        // The size of each listed path is subtracted from the folder total; a null list returns
        // the full folder size.
        var result: Long = FileUtils.getFileSize(folderFile.absolutePath)
        excludedFolders?.let { list ->
            for (item in list) {
                result -= FileUtils.getFileSize(item)
            }
        }
        return result
    }

    /**
     * 删除备份文件 包括: 对应的.preview预览文件和配置文件.conf
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun deleteBackupFiles(files: List<File>) {
        for (file in files) {
            // 拼接对应的文件路径
            val appPath = file.parentFile?.parent +
                    "${File.separator}App"
            // Both paths come from the entry's grandparent: /sdcard/Backup/Data/com.a gives
            // /sdcard/Backup/App and /sdcard/Backup/.Preview, so its companions are App/com.a.conf
            // and .Preview/com.a.preview.
            val previewPath = file.parentFile?.parent +
                    File.separator + ".Preview"
            val previewFile = File(previewPath, file.name + ".preview")
            val apkConfFile = File(appPath, file.name + CONF_EXTENSION)
            LogUtils.d(TAG, "deleteBackupFile---file--1---appPath = $appPath")

            // The .conf file is removed first so the App listing below no longer counts it.
            if (apkConfFile.exists()) {
                if (!apkConfFile.delete()) {
                    LogUtils.w(TAG, "DeleteFilesThread.run, apkConfFile.delete failed!")
                }
            }
            // Next, the App folder is removed only when none of its files ends in .conf, which
            // includes an empty folder; a missing folder lists as null and is skipped.
            LogUtils.i(TAG, "deleteBackupFile---file--2---")
            // 判断是否存在conf文件没有的话，那么删除这个文件夹
            File(appPath).listFiles()?.takeIf { files ->
                files.none { it.name.endsWith(CONF_EXTENSION) }
            }?.let { _ ->
                FileUtils.deleteFileOrFolder(File(appPath))
            }

            LogUtils.i(TAG, "deleteBackupFile---file--3---")
            FileUtils.deleteFileOrFolder(file)
            LogUtils.i(TAG, "deleteBackupFile---file--4---")
            if (previewFile.exists()) {
                if (!previewFile.delete()) {
                    LogUtils.w(TAG, "DeleteFilesThread.run, previewFile.delete failed!")
                }
            }
            LogUtils.i(TAG, "deleteBackupFile---file--5---")
        }
    }

    /**
     * 获取指定目录下的文件 - APK
     */
    @JvmStatic
    fun getApkFiles(directory: File?): List<File>? {
        // 检查输入参数是否为null
        if (directory == null) {
            return null
        }
        // Only the storage root is taken from directory; the primary root is tested first, and a
        // path under neither root uses the fallback root.
        val primaryStoragePath = if (directory.absolutePath.startsWith(
                StoragePaths.primaryStoragePath()
            )
        ) {
            StoragePaths.primaryStoragePath() + File.separator + "App"
        } else if (directory.absolutePath.startsWith(StoragePaths.secondaryStoragePath())) {
            StoragePaths.secondaryStoragePath() + File.separator + "App"
        } else {
            StoragePaths.fallbackStoragePath() + File.separator + "App"
        }

        //如果目录不存在，直接返回null
        val appFileFolder = File(primaryStoragePath).takeIf { it.exists() && it.isDirectory }

        // Null when the App folder is missing or cannot be listed; otherwise a possibly empty
        // list, with the extension matched case-insensitively so foo.APK counts.
        return appFileFolder?.listFiles()?.asList()?.let { fileList ->
            fileList.filter { file ->
                // 检查文件扩展名是否为 APK，并且
                APK_EXTENSION.equals(getFileExtension(file), ignoreCase = true)
                        // 使用 AppFilter 判断文件是否已经过滤
                        && !AppFilter.instance.isBlacklisted(getFileBaseName(file.absolutePath))
            }
        }
    }


    /**
     * Takes the text between the last slash and the last dot, so /sdcard/App/foo.apk gives foo;
     * null when either character is absent.
     */
    @JvmStatic
    fun getFileBaseName(filePath: String): String? {
        val startIndex = filePath.lastIndexOf("/")
        val endIndex = filePath.lastIndexOf(".")
        return if (startIndex != -1 && endIndex != -1) {
            filePath.substring(startIndex + 1, endIndex)
        } else {
            null
        }
    }

    @JvmStatic
    fun getFileExtension(file: File?): String? {
        return file?.name?.let { extractExtension(it) }
    }

    /**
     * Text after the last dot: a.tar.gz gives gz, a name ending in a dot gives an empty string,
     * and no dot gives null.
     */
    fun extractExtension(fileName: String): String? {
        val dotIndex = fileName.lastIndexOf(".")
        return if (dotIndex != -1) {
            fileName.substring(dotIndex + 1, fileName.length)
        } else {
            null
        }
    }
}
