package com.ixlalor.plugins.utils

import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * File helpers of the media-file restore plugin: lists, copies and creates what it restores.
 */
object FileUtils {
    private const val TAG = "PluginFileUtils"

    /** The marker the backup folders carry to keep media scanners out; it is never restored. */
    private const val NO_MEDIA = ".nomedia"

    /**
     * True for files that are part of the backup folder itself, not of the user's media.
     */
    fun isIgnoredFile(file: File): Boolean = NO_MEDIA == file.name

    /**
     * Adds [file] (or every file below it when it is a folder) to [list], skipping ignored files.
     */
    fun listAllFiles(file: File, list: MutableList<File>) {
        if (file.isDirectory) {
            // listFiles gives null for an unreadable folder; such a folder adds nothing.
            file.listFiles()?.forEach { listAllFiles(it, list) }
        } else if (file.isFile && !isIgnoredFile(file)) {
            list.add(file)
        }
    }

    /**
     * Creates [dir] and its missing parents; true when it exists afterwards.
     */
    fun createDirectory(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        // Also true when the folder already existed; false when a file stands at that path.
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * Copies [from] to [to], replacing it, and keeps the source's modification time.
     */
    fun copyFile(from: File, to: File): Boolean {
        return try {
            FileInputStream(from).use { input ->
                FileOutputStream(to).use { output -> input.copyTo(output) }
            }
            // The result is ignored: a copy whose time could not be set still counts as done.
            to.setLastModified(from.lastModified())
            true
        } catch (e: IOException) {
            LogUtils.w(TAG, "copyFile failed: ${from.path} -> ${to.path}, $e")
            false
        }
    }
}
