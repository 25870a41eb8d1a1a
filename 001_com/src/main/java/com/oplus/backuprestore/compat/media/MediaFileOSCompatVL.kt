/*
 * Answers MIME and file-category queries through the platform android.media.MediaFile. A path
 * whose type lookup returns null is treated as a negative answer.
 */
package com.oplus.backuprestore.compat.media

import android.media.MediaFile

open class MediaFileOSCompatVL : MediaFileOSCompat() {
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
            // Documents are matched by a numeric file-type range rather than by a MediaFile
            // helper. The range is inclusive, so 100 and 107 count while 99 and 108 do not.
            fileType in 100..107
        } ?: false
    }
}
