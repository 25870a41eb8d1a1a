/*
 * Requests media scans by sending ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts through the
 * application context for each storage root it finds.
 */
package com.oplus.backuprestore.compat.media

import android.content.Intent
import android.net.Uri

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat

import java.io.File

open class MediaFileScanCompatV113 : IMediaFileScanCompat {

    companion object {
        const val TAG = "MediaFileScanCompatV113"
    }

    /**
     * Lazy, so the application context is read on the first scan rather than at construction.
     */
    private val context by lazy { SdkCompatO2OSApplication.appContext }

    /**
     * Ignores mode; collects the internal SD directory and the storage path for 999, skipping
     * either when null, so zero, one or two broadcasts go out.
     */
    override fun mediaScanAll(mode: Int) {
        val scanPathList = mutableListOf<String>().apply {
            UsbEnvironmentCompat.getInstance().getInternalSdDirectory()?.let {
                add(it.absolutePath)
            }
            UsbEnvironmentCompat.getInstance()
                .getStoragePath(999)?.let {
                    add(it)
                }
        }
        scanPathList.forEach { scanPath ->
            val scanFile = File(scanPath)
            LogUtils.d(TAG, "mediaScanAll, path:$scanPath")
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(scanFile)
            context.sendBroadcast(intent)
        }
    }

    /**
     * Both remaining scan requests have empty bodies here and do nothing.
     */
    override fun scanMediaFile(path: String?, mode: Int) {

    }

    override fun scanMediaPath(path: String) {

    }
}
