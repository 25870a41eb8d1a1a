/*
 * Declares media-type checks by MIME type or by file path, and a MIME lookup from a file name and
 * a numeric type, with implementations built by class name.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IMediaFileCompat : ReflectClassNameInstance {

    fun isAudioMimeType(mimeType: String): Boolean

    fun isImageFile(path: String): Boolean

    fun isImageMimeType(mimeType: String): Boolean

    fun isVideoMimeType(mimeType: String): Boolean

    fun getMimeType2(fileName: String, mediaType: Int): String

    fun isVideoFile(path: String): Boolean

    fun isAudioFile(path: String): Boolean

    fun isDocumentFile(path: String): Boolean

}
