package com.oplus.backuprestore.common.utils

import android.system.Os
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * File and folder helpers: copy, delete trees (optionally keeping some files), sizes, and folders
 * with owner and mode.
 */
object FileUtils {

    private const val TAG = "FileUtils"

    /**
     * A null or empty path is reported as missing without touching the file system.
     */
    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Creates the folder and its parents; true when it exists afterwards. */
    @JvmStatic
    fun ensureDirectory(dir: File): Boolean = dir.isDirectory || dir.mkdirs()

    @JvmStatic
    fun createParentDir(filePath: String) {
        // A path with no parent folder creates nothing.
        File(filePath).parentFile?.let { ensureDirectory(it) }
    }

    /** Makes sure [file] exists, creating its folder and an empty file as needed. */
    @JvmStatic
    fun prepareFile(file: File): Boolean =
        try {
            // A failed folder creation is not checked here; createNewFile then throws IOException,
            // which gives false.
            file.parentFile?.let { ensureDirectory(it) }
            // An existing file is kept as is, not truncated.
            file.exists() || file.createNewFile()
        } catch (e: IOException) {
            LogUtils.w(TAG, "prepareFile failed: ${e.message}")
            false
        }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    @JvmStatic
    fun deleteFileOrFolder(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    /**
     * Deletes [file] or the folder tree, except [exceptPath] and the paths in [exceptPaths]
     * (and the folders holding them).
     */
    @JvmStatic
    fun deleteFileOrFolderExcept(file: File, exceptPath: String?, exceptPaths: List<String>?): Boolean {
        // Paths are compared in absolute form, so relative and absolute spellings of the same path
        // match.
        val keep = HashSet<String>().apply {
            exceptPath?.let { add(File(it).absolutePath) }
            exceptPaths?.forEach { add(File(it).absolutePath) }
        }
        return deleteExcept(file, keep)
    }

    private fun deleteExcept(file: File, keep: Set<String>): Boolean {
        // A kept path is neither deleted nor entered. Returning false stops every folder above it
        // from being deleted.
        if (file.absolutePath in keep) return false
        var deletedAll = true
        if (file.isDirectory) {
            // One failure inside marks the folder as not fully deleted, but its other children are
            // still tried.
            file.listFiles()?.forEach { if (!deleteExcept(it, keep)) deletedAll = false }
        }
        // A file already gone at delete time still counts as deleted.
        return if (deletedAll) file.delete() || !file.exists() else false
    }

    /** Size of a file, or of all files under a folder; 0 without a path. */
    @JvmStatic
    fun getFileSize(path: String?): Long = if (path == null) 0 else getFileSize(File(path))

    /**
     * A folder's size counts only regular files. For example, files of 10 and 20 bytes give 30. A
     * missing path gives 0.
     */
    @JvmStatic
    fun getFileSize(file: File): Long =
        if (file.isDirectory) file.walkTopDown().filter { it.isFile }.sumOf { it.length() } else file.length()

    @JvmStatic
    fun copyFile(srcPath: String, dstPath: String): Boolean =
        try {
            // copyTo creates the target's missing parent folders and replaces an existing target.
            File(srcPath).copyTo(File(dstPath), overwrite = true)
            true
        } catch (e: IOException) {
            LogUtils.w(TAG, "copyFile failed: ${e.message}")
            false
        }

    /** Writes [input] to [dstPath]; the caller closes [input]. */
    @JvmStatic
    fun copyFile(input: InputStream, dstPath: String): Boolean =
        try {
            // Only the output stream is closed here; use closes it even when the copy throws.
            File(dstPath).outputStream().use { input.copyTo(it) }
            true
        } catch (e: IOException) {
            LogUtils.w(TAG, "copyFile failed: ${e.message}")
            false
        }

    @JvmStatic
    fun copyFolder(srcPath: String, dstPath: String): Boolean =
        try {
            // The default error handling throws at the first failing file, which gives false.
            // Files copied before the failure stay.
            File(srcPath).copyRecursively(File(dstPath), overwrite = true)
        } catch (e: IOException) {
            LogUtils.w(TAG, "copyFolder failed: ${e.message}")
            false
        }

    /**
     * Copies the folder [srcPath] to [dstPath] for another app ([uid], [gid]): on FUSE storage
     * ([fuseEnabled]) every copied folder and file gets that owner and the shared mode, which
     * sdcardfs used to give by itself. Existing files are replaced only with [overwrite].
     */
    @JvmStatic
    fun copyFolderAndSetPermission(
        srcPath: String, dstPath: String, overwrite: Boolean, uid: Int, gid: Int, fuseEnabled: Boolean
    ): Boolean {
        val copied = try {
            // Without overwrite, an existing target throws FileAlreadyExistsException. SKIP keeps
            // that file and goes on, and any other error ends the copy.
            File(srcPath).copyRecursively(File(dstPath), overwrite) { _, e ->
                if (e is FileAlreadyExistsException) OnErrorAction.SKIP else throw e
            }
        } catch (e: IOException) {
            LogUtils.w(TAG, "copyFolderAndSetPermission failed: ${e.message}")
            false
        }
        // The mode and owner go to the whole destination tree, including files that were there
        // before the copy.
        return copied && (!fuseEnabled || setPermissionRecursively(File(dstPath), SHARED_MODE, uid, gid))
    }

    /** rwxrws---: owner and group (with the group kept on new files) may read and write. */
    private const val SHARED_MODE = 1528

    /**
     * Creates [dir] (and parents); on FUSE storage ([fuseEnabled]) each new folder also gets
     * [mode], [uid] and [gid], which sdcardfs used to give by itself.
     */
    @JvmStatic
    fun mkdirWithPermission(dir: File, fuseEnabled: Boolean, mode: Int, uid: Int, gid: Int): Boolean {
        // An existing folder keeps its current mode and owner.
        if (dir.isDirectory) return true
        // Parents come first, top down, so each missing ancestor is created and gets the same mode
        // and owner.
        dir.parentFile?.let { if (!mkdirWithPermission(it, fuseEnabled, mode, uid, gid)) return false }
        // mkdir can fail when another thread made the folder meanwhile; a folder being there
        // counts as success.
        if (!dir.mkdir() && !dir.isDirectory) return false
        return !fuseEnabled || setPermission(dir, uid, gid, mode)
    }

    /** Sets [mode], [uid] and [gid] on [file] and everything under it. */
    @JvmStatic
    fun setPermissionRecursively(file: File, mode: Int, uid: Int, gid: Int): Boolean {
        // One failure does not stop the walk. The rest are still set, and false is returned at the
        // end.
        var ok = setPermission(file, uid, gid, mode)
        // listFiles is null for a plain file, which ends the recursion.
        file.listFiles()?.forEach { if (!setPermissionRecursively(it, mode, uid, gid)) ok = false }
        return ok
    }

    private fun setPermission(file: File, uid: Int, gid: Int, mode: Int): Boolean =
        try {
            // chown runs unless both ids are negative. A -1 id leaves that id unchanged, e.g. uid
            // 1000 with gid -1 changes only the owner.
            Os.chmod(file.absolutePath, mode)
            if (uid >= 0 || gid >= 0) Os.chown(file.absolutePath, uid, gid)
            true
        } catch (e: Exception) {
            LogUtils.w(TAG, "setPermission ${file.name} failed: ${e.message}")
            false
        }
}
