/*
 * On other OS versions, single-file and full scans go to the MediaScanner instance obtained for
 * the application context. The !! makes either call throw if getInstance returns null.
 */
package com.oplus.backuprestore.compat.media

import android.content.Context
import com.oplus.backuprestore.compat.OSO2OSApplication

class MediaFileScanOSCompatVL : MediaFileScanOSCompat() {
    private val context: Context = OSO2OSApplication.getAppContext()

    override fun scanFile(path: String) {
        MediaScanner.getInstance(context)!!.scanFile(path)
    }

    override fun scanAllMedia(type: Int) {
        MediaScanner.getInstance(context)!!.scanAll()
    }

    override fun scanFileWithType(path: String?, type: Int) {
    }
}
