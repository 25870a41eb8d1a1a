/*
 * Deletes and creates files and folders, clearing whatever is in the way. createNewFileFast makes
 * parent folders through mkdirsFast. If the file already exists, it moves the old one aside,
 * deletes it and creates the file again. createNoMediaFile uses it to place a .nomedia file, and
 * deleteFileOrFolder removes a file or a folder with its contents.
 */
package app.backup.util

import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File
import java.io.IOException

object FileOperatorUtils {
    const val TAG = "FileOperatorUtils"

    /**
     * 通用处理文件或文件夹的删除操作。
     * 如果传入的文件不存在或为 null，则直接返回 false。
     * 删除过程中出现 I/O 错误时记录日志并返回 false。
     *
     * @param fileOrFolder 要删除的文件或文件夹。
     * @return 成功删除返回 true，删除失败或文件不存在返回 false。
     */
    @JvmStatic
    fun deleteFileOrFolder(fileOrFolder: File?): Boolean {
        // 通过 let 方法来简化 null 检查并处理文件逻辑。
        return fileOrFolder?.takeIf { it.exists() }?.let { file ->
            try {
                // deleteRecursively returns false if any entry could not be removed, even after
                // deleting others; a null or missing path gives false.
                if (file.isFile) file.delete()
                else file.deleteRecursively()
            } catch (e: IOException) {
                LogUtils.e(TAG, "deleteFileOrFolder error :${e.message}")
                false
            }
        } ?: false
    }

    /**
     * 功能函数-快速创建文件
     */
    @Throws(IOException::class)
    fun createNewFileFast(file: File?): Boolean {
        // A path without a parent returns false before any folder is made; an IOException from
        // createNewFile reaches the caller.
        if (file == null) {
            LogUtils.e(TAG, "createNewFileFast, file is null")
            return false
        } else if (file.parentFile == null) {
            LogUtils.w(TAG, "createNewFileFast, getParentFile is null: $file")
            return false
        }

        // create parent folder
        mkdirsFast(file.parentFile)
        // create file
        var isCreateSuccess = file.createNewFile()
        LogUtils.i(TAG, "createNewFileFast, isCreateSuccess: $isCreateSuccess")
        // createNewFile returns false when the path exists, so the old entry is renamed to its
        // path plus the current milliseconds, deleted, and the file created again; a failed rename
        // or delete returns false.
        if (!isCreateSuccess) {
            val newFile = File(file!!.absolutePath + System.currentTimeMillis())
            val deleteResult = file.renameTo(newFile)
            if (!deleteResult) {
                LogUtils.e(TAG, "createNewFile, delete failed!")
                return false
            }
            val newDeleteResult = newFile.delete()
            if (!newDeleteResult) {
                LogUtils.e(TAG, "createNewFile, delete failed!")
                return false
            }
            isCreateSuccess = file.createNewFile()
        }
        return isCreateSuccess
    }

    /**
     * 功能函数-创建.nomedia
     */
    fun createNoMediaFile(dirPath: String?) {
        if (dirPath.isNullOrBlank()) {
            return
        }
        val noMediaFile = File(dirPath + File.separator + ".nomedia")
        // An existing .nomedia is left as is, and an IOException is logged, not rethrown.
        if (!noMediaFile.exists()) {
            try {
                val createResult = createNewFileFast(noMediaFile)
                LogUtils.i(TAG, ".nomedia create result :$createResult")
            } catch (exception: IOException) {
                LogUtils.e(TAG, ".nomedia create error: ${exception.message}")
            }
        }
    }

    /**
     * 功能函数-快速创建文件夹
     */
    fun mkdirsFast(file: File?) {
        if (null == file) return
        val isMkDirSuccess = file.mkdirs()
        LogUtils.i(TAG, "mkdirsFast, isMkDirsSuccess: $isMkDirSuccess")
        // mkdirs returns false both when the folder exists and when a regular file holds the path.
        // Only the file case is handled: the file is renamed to its path plus its last-modified
        // time and mkdirs is retried.
        if (!isMkDirSuccess && file.isFile) {
            val newFile = File(file.absolutePath + file.lastModified())
            val renameResult = file.renameTo(newFile)
            if (renameResult) {
                if (!file.mkdirs()) {
                    LogUtils.e(TAG, "")
                }
            } else {
                LogUtils.d(TAG, "file.renameTo false, $newFile")
            }
        }
    }
}
