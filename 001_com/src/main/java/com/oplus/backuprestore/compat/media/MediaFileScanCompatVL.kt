/*
 * Routes media scanning to the shared PagedMediaScanner. scanMediaPath queues a path and
 * mediaScanAll starts a background scan of everything queued, so paths must be queued first.
 * scanMediaFile does nothing.
 */
package com.oplus.backuprestore.compat.media

import android.content.Context
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

class MediaFileScanCompatVL : IMediaFileScanCompat {

    private val contextLazy = lazy { SdkCompatO2OSApplication.appContext }

    private val context: Context
        get() = contextLazy.value

    override fun scanMediaFile(path: String?, type: Int) {
        // nothing
    }

    override fun mediaScanAll(storageSpaceType: Int) {
        PagedMediaScanner.getInstance(context)!!.startScan()
    }

    override fun scanMediaPath(path: String) {
        PagedMediaScanner.getInstance(context)!!.enqueuePath(path)
    }

}
