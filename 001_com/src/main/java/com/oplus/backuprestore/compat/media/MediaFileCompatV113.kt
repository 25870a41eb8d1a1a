/*
 * Answers media queries with com.oplus.media.MediaFile: MIME checks and getMimeType2 call it
 * directly, and path checks first resolve the path's file type record, then test its fileType
 * code.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.media.MediaFile

open class MediaFileCompatV113 : IMediaFileCompat {
    override fun isAudioMimeType(mimeType: String): Boolean =
        MediaFile.isAudioMimeType(mimeType)

    /**
     * A path with no file type record gives null from getFileType, and the elvis turns that into
     * false; the same holds for the video, audio and document checks below.
     */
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
            MediaFile.isDocFileType(it.fileType)
        } ?: false
}
