/*
 * On Android R, document detection applies the platform isDocumentMimeType to the resolved MIME
 * type.
 */
package com.oplus.backuprestore.compat.media

import android.media.MediaFile

class MediaFileOSCompatVR : MediaFileOSCompatVQ() {
    override fun isDocFile(path: String): Boolean {
        return MediaFile.isDocumentMimeType(getMimeType(path, 100))
    }
}
