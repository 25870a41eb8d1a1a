package com.coloros.changeover.file

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Scans the internal shared storage for the storage-files backup: each top-level folder or file
 * that holds files, except the folders the media and app plugins back up, becomes one selectable
 * path, with its file count and total size.
 */
object FileScanHelper {
    private const val TAG = "FileScanHelper"

    /** Backed up by other plugins (media, apps), or hidden. */
    private val EXCLUDED = setOf("Android", "DCIM", "Pictures", "Movies", "Music", "Ringtones",
        "Notifications", "Alarms", "Podcasts")

    /**
     * All three are replaced together under the object's lock, so the getters always see one
     * scan's results.
     */
    private var fileSizes: HashMap<String, AtomicLong>? = null
    private var fileCounts: HashMap<String, AtomicInteger>? = null
    private var previewItems: List<String>? = null

    /** Replaces the results of an earlier scan; the getters return null until the first scan. */
    @Synchronized
    fun scan(context: Context) {
        val root = internalRoot(context)
        val sizes = HashMap<String, AtomicLong>()
        val counts = HashMap<String, AtomicInteger>()
        val items = ArrayList<String>()
        // A null listing, e.g. an unreadable root, gives an empty scan. Names sort
        // case-insensitively: "download" comes before "Music".
        root.listFiles()?.sortedBy { it.name.lowercase() }?.forEach { entry ->
            if (entry.name.startsWith(".") || entry.name in EXCLUDED) {
                return@forEach
            }
            val size = AtomicLong()
            val count = AtomicInteger()
            measure(entry, size, count)
            // A folder that holds only empty subfolders has no files and gets no entry.
            if (count.get() > 0) {
                sizes[entry.name] = size
                counts[entry.name] = count
                items.add(entry.name)
            }
        }
        Log.d(TAG, "scan $root: ${items.size} paths")
        fileSizes = sizes
        fileCounts = counts
        previewItems = items
    }

    /**
     * Counts regular files at any depth. An unreadable folder returns null from listFiles and adds
     * nothing.
     */
    private fun measure(file: File, size: AtomicLong, count: AtomicInteger) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { measure(it, size, count) }
        } else if (file.isFile) {
            size.addAndGet(file.length())
            count.incrementAndGet()
        }
    }

    private fun internalRoot(context: Context): File {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R on, the first non-removable volume's directory is used. Older levels, or no
            // match, use the legacy external storage folder.
            storageManager?.storageVolumes?.firstOrNull { !it.isRemovable }?.directory?.let { return it }
        }
        return Environment.getExternalStorageDirectory()
    }

    /** Relative path to total bytes. */
    @Synchronized
    fun getFileSizes(): HashMap<String, AtomicLong>? = fileSizes

    /** Relative path to number of files. */
    @Synchronized
    fun getFileCounts(): HashMap<String, AtomicInteger>? = fileCounts

    /** The selectable paths, sorted by name. */
    @Synchronized
    fun getPreviewItems(): List<String>? = previewItems
}
