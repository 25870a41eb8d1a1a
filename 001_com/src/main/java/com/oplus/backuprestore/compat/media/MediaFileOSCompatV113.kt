/*
 * Answers MIME and file-category queries for OS 11.3 through the vendor com.oplus.media.MediaFile
 * class. MIME checks pass straight through, while path checks first look up the file's type entry
 * and then test its fileType.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.media.MediaFile

open class MediaFileOSCompatV113 : MediaFileOSCompat() {
    override fun getMimeType(fileName: String, defaultType: Int): String {
        return MediaFile.getMimeType(fileName, defaultType)
    }

    override fun isAudioMimeType(mimeType: String): Boolean {
        return MediaFile.isAudioMimeType(mimeType)
    }

    override fun isVideoMimeType(mimeType: String): Boolean {
        return MediaFile.isVideoMimeType(mimeType)
    }

    override fun isImageMimeType(mimeType: String): Boolean {
        return MediaFile.isImageMimeType(mimeType)
    }

    override fun isAudioFile(path: String): Boolean {
        // When getFileType returns null, ?. skips the check and ?: false makes the answer
        // negative. The three checks below follow the same pattern.
        return MediaFile.getFileType(path)?.run {
            MediaFile.isAudioFileType(fileType)
        } ?: false
    }

    override fun isVideoFile(path: String): Boolean {
        return MediaFile.getFileType(path)?.run {
            MediaFile.isVideoFileType(fileType)
        } ?: false
    }

    override fun isImageFile(path: String): Boolean {
        return MediaFile.getFileType(path)?.run {
            MediaFile.isImageFileType(fileType)
        } ?: false
    }

    override fun isDocFile(path: String): Boolean {
        return MediaFile.getFileType(path)?.run {
            MediaFile.isDocFileType(fileType)
        } ?: false
    }
}
