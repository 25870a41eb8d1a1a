package com.oplus.phoneclone.file

import android.webkit.MimeTypeMap
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.ixlalor.backuprestore.utils.SDCardUtils
import java.io.File
import java.util.Locale

/**
 * Sizes of the media files that applications keep in their own folders on the shared storage
 * (Android/data/<package>, Android/media/<package>), which the application data carries too.
 */
object FileScanHelper {

    private const val TYPE_IMAGE = "32"
    private const val TYPE_VIDEO = "96"
    private const val TYPE_AUDIO = "64"
    private const val TYPE_RECORD = "128"

    /**
     * Bytes of the package's files of a media type: "32" images, "96" videos, "64" audio and
     * "128" recordings (audio in a folder named like "record").
     */
    fun getAppFileSize(type: String, packageName: String?): Long {
        // No package gives 0 without scanning.
        if (packageName.isNullOrEmpty()) return 0L
        val root = SDCardUtils.getInternalSdDirectory(BackupRestoreApplication.getAppContext()) ?: return 0L
        // Both folders are summed; a missing folder adds 0.
        return listOf("data", "media").sumOf { folder ->
            File(root, "Android/$folder/$packageName").walkTopDown()
                .filter { it.isFile && typeOf(it) == type }
                .sumOf { it.length() }
        }
    }

    private fun typeOf(file: File): String? {
        val mime = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: return null
        return when {
            mime.startsWith("image/") -> TYPE_IMAGE
            mime.startsWith("video/") -> TYPE_VIDEO
            mime.startsWith("audio/") ->
                if (file.parentFile?.name?.lowercase(Locale.ROOT)?.contains("record") == true) TYPE_RECORD else TYPE_AUDIO
            else -> null
        }
    }
}
