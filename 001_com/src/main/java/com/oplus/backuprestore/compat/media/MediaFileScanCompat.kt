/*
 * Exposes one process-wide MediaFileScanCompat that delegates every scan call to a proxy built by
 * class name when InstanceHolder first initializes; the MODE constants are the scan mode codes
 * passed as the mode argument.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class MediaFileScanCompat(private val proxy: IMediaFileScanCompat) :
    IMediaFileScanCompat by proxy {
    companion object {
        const val MODE_SCAN_ALL = 1
        const val MODE_SCAN_FILE = 2
        const val MODE_SCAN_DIR = 3
        const val MODE_SCAN_USB = 4
        const val MODE_SCAN_MEDIA = 5
        const val MODE_SCAN_LIMIT = 6
        @JvmStatic
        fun getInstance(): MediaFileScanCompat = InstanceHolder.getInstance()
    }

    private object InstanceHolder {
        /**
         * Resolved from the class name string at runtime rather than referenced directly.
         */
        private val proxy: IMediaFileScanCompat =
            ReflectClassNameInstance.newInstance<IMediaFileScanCompat>("com.oplus.backuprestore.compat.media.MediaFileScanCompatProxy")
        private val sInstance: MediaFileScanCompat = MediaFileScanCompat(proxy)
        fun getInstance(): MediaFileScanCompat = sInstance
        fun getProxy(): IMediaFileScanCompat = proxy
    }
}
