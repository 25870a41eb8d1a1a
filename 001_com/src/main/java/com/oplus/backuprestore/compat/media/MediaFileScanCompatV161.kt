/*
 * Starts a media rescan of whole storage roots by broadcasting one scan-file intent per root path,
 * so the media scanner walks each root itself. mediaScanAll gathers the internal SD directory and
 * the storage path of each volume id. The id list it uses depends on whether the OS version is
 * supported. It then sends the broadcasts through an application context that is fetched lazily on
 * first use.
 */
package com.oplus.backuprestore.compat.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.StorageVolumeIds
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.UsbEnvironmentCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import java.io.File
import java.util.ArrayList

// mediaScanAll实现方式
class MediaFileScanCompatV161 : MediaFileScanCompatV113() {
    companion object {
        private const val TAG = "MediaFileScanCompatV161"
    }

    /**
     * Resolved only on the first read of context, so the application context does not have to
     * exist when this object is constructed.
     */
    private val appContextLazy = lazy { SdkCompatO2OSApplication.appContext }

    /**
     * storageSpaceType is not read, so every call scans the same set of roots.
     */
    override fun mediaScanAll(storageSpaceType: Int) {
        val listScanned = ArrayList<String>()
        // Null lookups are dropped by let, so the broadcast loop below only sees resolved paths.
        UsbEnvironmentCompat.getInstance().getInternalSdDirectory()?.let { listScanned.add(it.absolutePath) }
        if (DeviceUtilCompat.getInstance().isSupportedOsVersion) {
            for (volume in StorageVolumeIds.getAllIds()) {
                UsbEnvironmentCompat.getInstance().getStoragePath(volume)?.let { listScanned.add(it) }
            }
        } else {
            for (volume in StorageVolumeIds.getAllIdsForDE()) {
                UsbEnvironmentCompat.getInstance().getStoragePath(volume)?.let { listScanned.add(it) }
            }
        }

        for (scanPath in listScanned) {
            val file = File(scanPath)
            LogUtils.i(TAG, "mediaScanAll, path:$scanPath")
            val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scannerIntent.data = Uri.fromFile(file)
            context.sendBroadcast(scannerIntent)
        }
    }

    private val context: Context
        get() = appContextLazy.value

}
