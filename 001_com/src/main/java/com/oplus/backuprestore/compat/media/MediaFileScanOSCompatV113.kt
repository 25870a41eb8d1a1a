/*
 * On OS 11.3, a full-media scan collects up to two USB storage paths. It then sends one
 * media-scanner broadcast per path, with a file URI of that directory as the intent data.
 */
package com.oplus.backuprestore.compat.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat
import java.io.File

class MediaFileScanOSCompatV113 : MediaFileScanOSCompat() {
    companion object {
        private const val TAG = "MediaFileScanOSCompatV113"
    }

    private val context: Context = OSO2OSApplication.getAppContext()

    override fun scanFile(path: String) {
    }

    override fun scanAllMedia(type: Int) {
        val paths = arrayListOf<String>()

        // The two sources are checked separately and a null result is skipped, so zero, one or two
        // broadcasts go out. If both sources return the same path, it is broadcast twice because
        // the list keeps duplicates.
        var usbPath = UsbEnvironmentCompat.getInstance().getStorageDirectory()?.absolutePath
        if (usbPath != null) {
            paths.add(usbPath)
        }
        usbPath = UsbEnvironmentCompat.getInstance().getStoragePath()
        if (usbPath != null) {
            paths.add(usbPath)
        }
        for (path in paths) {
            val obj = File(path)
            Logger.info(TAG, "mediaScanAll, path:$path")
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE").apply {
                data = Uri.fromFile(obj)
            }
            context.sendBroadcast(intent)
        }
    }

    override fun scanFileWithType(path: String?, type: Int) {
    }
}
