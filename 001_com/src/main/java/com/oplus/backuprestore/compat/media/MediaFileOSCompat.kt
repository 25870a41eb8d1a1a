/*
 * Routes MIME-type and file-category queries to a single delegate chosen on first use. The OS 11.3
 * variant is tried first, then the Android R, Q or older variant by API level. Every public method
 * only forwards to that delegate, which is then stored in a volatile field for later calls.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.os.OSVersionCompat

open class MediaFileOSCompat : MediaFileCompat() {
    @Volatile
    private var delegate: MediaFileOSCompat? = null

    private fun getDelegate(): MediaFileOSCompat {
        // Order matters: the 11.3 check wins over the API checks, so an 11.3 device on R still
        // gets the vendor MediaFile. A Q device that is not 11.3 fails the first two tests and
        // gets MediaFileOSCompatVQ.
        return delegate ?: when {
            OSVersionCompat.getInstance().isOsVersion11_3() -> {
                MediaFileOSCompatV113()
            }
            AppUtil.isAtLeastR() -> {
                MediaFileOSCompatVR()
            }
            AppUtil.isAtLeastQ() -> {
                MediaFileOSCompatVQ()
            }
            else -> {
                MediaFileOSCompatVL()
            }
        }.also {
            this.delegate = it
        }
    }

    open fun getMimeType(fileName: String, defaultType: Int): String {
        return getDelegate().getMimeType(fileName, defaultType)
    }

    open fun isAudioMimeType(mimeType: String): Boolean {
        return getDelegate().isAudioMimeType(mimeType)
    }

    open fun isVideoMimeType(mimeType: String): Boolean {
        return getDelegate().isVideoMimeType(mimeType)
    }

    open fun isImageMimeType(mimeType: String): Boolean {
        return getDelegate().isImageMimeType(mimeType)
    }

    override fun isAudioFile(path: String): Boolean {
        return getDelegate().isAudioFile(path)
    }

    override fun isVideoFile(path: String): Boolean {
        return getDelegate().isVideoFile(path)
    }

    override fun isImageFile(path: String): Boolean {
        return getDelegate().isImageFile(path)
    }

    override fun isDocFile(path: String): Boolean {
        return getDelegate().isDocFile(path)
    }
}
