/*
 * Implements the same queries as the V113 class against android.media.MediaFile, except that the
 * document check tests the file type code against a fixed range instead of a MediaFile helper;
 * MediaFileCompatVQ extends this class.
 */
package com.oplus.backuprestore.compat.media

import android.annotation.TargetApi
import android.media.MediaFile
import android.os.Build

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class MediaFileCompatVL : IMediaFileCompat {
    override fun isAudioMimeType(mimeType: String): Boolean =
        MediaFile.isAudioMimeType(mimeType)

    override fun isImageFile(path: String): Boolean =
        MediaFile.getFileType(path)?.let {
            MediaFile.isImageFileType(it.fileType)
        } ?: false

    override fun isImageMimeType(mimeType: String): Boolean =
        MediaFile.isImageMimeType(mimeType)

    override fun isVideoMimeType(mimeType: String): Boolean =
        MediaFile.isVideoMimeType(mimeType)

    override fun getMimeType2(fileName: String, mediaType: Int): String =
        MediaFile.getMimeType(fileName, mediaType)

    override fun isVideoFile(path: String): Boolean =
        MediaFile.getFileType(path)?.let {
            MediaFile.isVideoFileType(it.fileType)
        } ?: false

    override fun isAudioFile(path: String): Boolean =
        MediaFile.getFileType(path)?.let {
            MediaFile.isAudioFileType(it.fileType)
        } ?: false

    override fun isDocumentFile(path: String): Boolean =
        MediaFile.getFileType(path)?.let {
            // The half-open range 100 until 108 covers 100 through 107 inclusive, so fileType 107
            // is a document and 108 is not; an unknown path gives null and thus false.
            it.fileType in DOC_TYPE_MIN until (DOC_TYPE_MAX + 1)
        } ?: false

    companion object {
        const val DOC_TYPE_MIN = 100
        const val DOC_TYPE_MAX = 107
    }
}
