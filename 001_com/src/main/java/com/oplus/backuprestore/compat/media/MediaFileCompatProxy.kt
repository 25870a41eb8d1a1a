/*
 * Forwards each IMediaFileCompat call unchanged to a compat object, which defaults to whatever
 * createMediaFileCompat supplies, so the reflective lookup in MediaFileCompat targets one fixed
 * class while the factory picks the implementation.
 */
package com.oplus.backuprestore.compat.media

import compatfactory.createMediaFileCompat

/**
 * Passing a compat argument replaces the factory default, for example to supply a specific version
 * implementation.
 */
class MediaFileCompatProxy(private val compat: IMediaFileCompat = createMediaFileCompat()) :
    IMediaFileCompat {

    override fun isAudioMimeType(mimeType: String): Boolean =
        compat.isAudioMimeType(mimeType)

    override fun isImageFile(path: String): Boolean =
        compat.isImageFile(path)

    override fun isImageMimeType(mimeType: String): Boolean =
        compat.isImageMimeType(mimeType)

    override fun isVideoMimeType(mimeType: String): Boolean =
        compat.isVideoMimeType(mimeType)

    override fun getMimeType2(fileName: String, mediaType: Int): String =
        compat.getMimeType2(fileName, mediaType)

    override fun isVideoFile(path: String): Boolean =
        compat.isVideoFile(path)

    override fun isAudioFile(path: String): Boolean =
        compat.isAudioFile(path)

    override fun isDocumentFile(path: String): Boolean =
        compat.isDocumentFile(path)
}
