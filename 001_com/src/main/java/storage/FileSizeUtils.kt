package storage

import java.io.File

/**
 * Sizes of files and folders on the storage.
 */
object FileSizeUtils {

    /** Bytes of the file at [path], or of all files under it when it is a folder; 0 when it is missing. */
    @JvmStatic
    fun getSize(path: String): Long =
        File(path).walkBottomUp().filter { it.isFile }.sumOf { it.length() }
}
