package com.oplus.backuprestore.common.utils

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Tar archives of a folder tree. Entries carry the files' absolute paths (without the leading
 * "/"), so extracting into a folder recreates the tree under it: /data/x/a.txt archived and
 * extracted into /tmp/out gives /tmp/out/data/x/a.txt. Both return 0 on success, -1 on failure.
 */
object TarUtils {

    private const val TAG = "TarUtils"
    private const val SUCCESS = 0
    private const val FAILURE = -1

    /** Files and folders named in [excludes] are left out, with everything under them. */
    @JvmStatic
    @JvmOverloads
    fun tar(srcPath: String, dstPath: String, excludes: Set<String> = emptySet()): Int {
        val src = File(srcPath)
        if (!src.exists()) {
            LogUtils.w(TAG, "tar, source missing")
            return FAILURE
        }
        // Only an IOException is caught. A failed tar leaves the partly written archive at
        // dstPath.
        return try {
            // Missing parent folders are created, and an existing file at dstPath is overwritten.
            File(dstPath).parentFile?.mkdirs()
            TarArchiveOutputStream(FileOutputStream(dstPath)).use { out ->
                out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
                // onEnter keeps the walk out of excluded folders, and the filter drops the
                // excluded entries themselves. Names match at any depth, and a root whose name is
                // excluded yields an empty archive.
                src.walkTopDown().onEnter { it.name !in excludes }.filter { it.name !in excludes }.forEach { file ->
                    out.putArchiveEntry(TarArchiveEntry(file, file.absolutePath.trimStart('/')))
                    // A folder gets only its header, with no data.
                    if (file.isFile) FileInputStream(file).use { it.copyTo(out) }
                    // Each entry is closed before the next is put.
                    out.closeArchiveEntry()
                }
            }
            SUCCESS
        } catch (e: IOException) {
            LogUtils.w(TAG, "tar failed: $e")
            FAILURE
        }
    }

    /** Extracts [src] into [destPath]; entries that climb out of it with ".." are skipped. */
    @JvmStatic
    fun untar(src: File, destPath: String): Int {
        // Canonical, so symlinks and ".." in destPath are resolved before entries are compared
        // against it.
        val dest = File(destPath).canonicalFile
        return try {
            TarArchiveInputStream(FileInputStream(src)).use { input ->
                var entry = input.nextEntry
                while (entry != null) {
                    val target = File(dest, entry.name).canonicalFile
                    // Path.startsWith compares whole name segments, so /tmp/outx does not count as
                    // inside /tmp/out.
                    if (!target.toPath().startsWith(dest.toPath())) {
                        LogUtils.w(TAG, "untar, skip entry outside destination")
                    } else if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        // An existing file is overwritten. copyTo reads only the current entry's
                        // data.
                        FileOutputStream(target).use { input.copyTo(it) }
                    }
                    // The data of a skipped entry is passed over by nextEntry.
                    entry = input.nextEntry
                }
            }
            // A failure midway leaves the entries already extracted in place.
            SUCCESS
        } catch (e: IOException) {
            LogUtils.w(TAG, "untar failed: $e")
            FAILURE
        }
    }

    @JvmStatic
    fun untar(srcPath: String, destPath: String): Int = untar(File(srcPath), destPath)
}
