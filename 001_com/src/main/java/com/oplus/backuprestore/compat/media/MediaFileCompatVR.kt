/*
 * Keeps the MIME-based checks of MediaFileCompatVQ but judges documents with the platform's
 * MediaFile.isDocumentMimeType instead of the local office list.
 */
package com.oplus.backuprestore.compat.media

import android.annotation.TargetApi
import android.media.MediaFile
import android.os.Build

@TargetApi(Build.VERSION_CODES.R)
class MediaFileCompatVR : MediaFileCompatVQ() {
    override fun isDocumentFile(path: String): Boolean =
        MediaFile.isDocumentMimeType(getMimeType2(path, MediaFileCompat.FIRST_DOC_TYPE))
}
