/*
 * Builds the item list, the default selection, and the size and file count of each item for the
 * storage-files transfer in one synchronized scan. scan fills fresh maps and lists locally and
 * swaps them into the shared fields only at the end. As a result, the synchronized getters see
 * either the last complete scan or nothing. Items are added in a fixed order: Download entries,
 * then documents under the top-level folders, then app data folders, with each of these folder
 * listings sorted by name.
 */
package app.core.transfer.files

import android.content.Context
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Scans the internal shared storage for the storage-files transfer. Each item is keyed
 * "category#relative path": every entry of Download ("Download#Download/x"), every document file
 * elsewhere outside the app-data and media folders ("document#Documents/a.pdf"), and every app's
 * external data folder ("appdata#Android/data/com.example"). Download and document items are
 * selected by default.
 */
object FileScanner {
    private const val TAG = "FileScanner"
    const val CATEGORY_DOWNLOAD = "Download"
    const val CATEGORY_DOCUMENT = "document"
    const val CATEGORY_APP_DATA = "appdata"

    private val DOCUMENT_EXTENSIONS = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf",
        "odt", "ods", "odp", "csv", "epub", "wps", "et", "dps")
    private val SKIPPED_FOLDERS = setOf("Android", "Download", "DCIM", "Pictures", "Movies", "Music")

    private var fileSizes: HashMap<String, AtomicLong>? = null
    private var fileCounts: HashMap<String, AtomicInteger>? = null
    private var previewItems: List<String>? = null
    private var defaultItems: List<String> = emptyList()

    /** Replaces the results of an earlier scan; the getters return null until the first scan. */
    @Synchronized
    fun scan(context: Context) {
        // With no internal storage directory, the scan stops here and the earlier results stay.
        val root = SDCardUtils.getInternalSdDirectory(context) ?: return
        val sizes = HashMap<String, AtomicLong>()
        val counts = HashMap<String, AtomicInteger>()
        val items = ArrayList<String>()
        val defaults = ArrayList<String>()
        fun add(category: String, file: File) {
            val size = AtomicLong()
            val count = AtomicInteger()
            measure(file, size, count)
            // An item with no files, such as an empty folder, is left out; a Download folder
            // holding files of 1024 and 3072 bytes gets size 4096 and count 2.
            if (count.get() > 0) {
                val key = category + "#" + file.relativeTo(root).path
                sizes[key] = size
                counts[key] = count
                items.add(key)
                // Only app-data items start out unselected.
                if (category != CATEGORY_APP_DATA) {
                    defaults.add(key)
                }
            }
        }
        File(root, "Download").listFiles()?.sortedBy { it.name }?.forEach { add(CATEGORY_DOWNLOAD, it) }
        root.listFiles()?.sortedBy { it.name }?.forEach { top ->
            if (!top.name.startsWith(".") && top.name !in SKIPPED_FOLDERS) {
                // onEnter skips hidden folders below a top folder; each document file found
                // becomes an item of its own.
                top.walkTopDown().onEnter { !it.name.startsWith(".") }.filter { isDocument(it) }
                    .forEach { add(CATEGORY_DOCUMENT, it) }
            }
        }
        File(root, "Android/data").listFiles()?.sortedBy { it.name }?.forEach { add(CATEGORY_APP_DATA, it) }
        LogUtils.d(TAG, "scan $root: ${items.size} items")
        fileSizes = sizes
        fileCounts = counts
        previewItems = items
        defaultItems = defaults
    }

    /**
     * The extension is lowercased with the root locale, so Report.PDF counts as a document.
     */
    private fun isDocument(file: File): Boolean =
        file.isFile && file.extension.lowercase(Locale.ROOT) in DOCUMENT_EXTENSIONS

    private fun measure(file: File, size: AtomicLong, count: AtomicInteger) {
        if (file.isDirectory) {
            // An unreadable folder lists as null and adds nothing.
            file.listFiles()?.forEach { measure(it, size, count) }
        } else if (file.isFile) {
            size.addAndGet(file.length())
            count.incrementAndGet()
        }
    }

    /**
     * The getters return the scanner's own maps and lists, not copies.
     */
    @Synchronized
    fun getFileSizes(): HashMap<String, AtomicLong>? = fileSizes

    @Synchronized
    fun getFileCounts(): HashMap<String, AtomicInteger>? = fileCounts

    @Synchronized
    fun getPreviewItems(): List<String>? = previewItems

    /** The items selected before the user changes anything. */
    @Synchronized
    fun getDefaultItems(): List<String> = defaultItems
}
