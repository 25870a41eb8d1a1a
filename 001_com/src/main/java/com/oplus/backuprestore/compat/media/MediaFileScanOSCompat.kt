/*
 * Forwards media-scan requests to a delegate chosen on first use by OS version, either the 11.3
 * variant or the VL one, and keeps it in a volatile field.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class MediaFileScanOSCompat : MediaFileScanCompat() {
    @Volatile
    private var delegate: MediaFileScanOSCompat? = null

    /**
     * Both delegates override all three scan methods, so forwarding stops after one level.
     */
    private fun getDelegate(): MediaFileScanOSCompat? {
        if (delegate == null) {
            delegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                MediaFileScanOSCompatV113()
            } else {
                MediaFileScanOSCompatVL()
            }
        }

        return delegate
    }

    override fun scanFile(path: String) {
        getDelegate()?.scanFile(path)
    }

    override fun scanAllMedia(mediaType: Int) {
        getDelegate()?.scanAllMedia(mediaType)
    }

    override fun scanFileWithType(path: String?, mediaType: Int) {
        getDelegate()?.scanFileWithType(path, mediaType)
    }
}
