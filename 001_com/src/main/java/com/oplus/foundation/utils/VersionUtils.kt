/*
 * Builds this phone's Version once, from Build values, the Wi-Fi band support and the device
 * checks, and hands out that same object each time afterwards.
 */
package com.oplus.foundation.utils

import android.net.wifi.WifiManager
import android.os.Build
import android.content.Context
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * This phone's [Version], built once from the system.
 */
object VersionUtils {

    /**
     * Built on the first getVersion call and reused after that.
     */
    private val localVersion: Version by lazy { createVersion(BackupRestoreApplication.getAppContext()) }

    /** The version name of the newer app that the update offers; empty when there is none. */
    var updateVersionName: String = ""

    @JvmStatic
    fun getInstance(): VersionUtils = this

    @JvmStatic
    fun getVersion(): Version = localVersion

    /** A vendor OS release after 11.3. */
    @JvmStatic
    fun isNewOsVersion(): Boolean = OSVersionCompat.getInstance().isOsVersionHigher()

    private fun createVersion(context: Context): Version {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // The hotspot channel bit is always set, and the 5 GHz bit is added only when Wi-Fi
        // reports the band: 1 becomes 1 or 2 = 3. Without a WifiManager, only 1 is set.
        var channels = Version.CHANNEL_WIFI_AP
        if (wifi?.is5GHzBandSupported == true) {
            channels = channels or Version.CHANNEL_WIFI_5G
        }
        val version = Version(
            Build.MODEL,
            DeviceUtilCompat.getDeviceName(context),
            Build.VERSION.SDK_INT,
            0,
            Build.VERSION.INCREMENTAL ?: "",
            Build.VERSION.RELEASE ?: "",
            channels
        )
        version.brand = Build.BRAND ?: ""
        version.isOversea = DeviceUtilCompat.getInstance().isOverseaVersion()
        // Fold is tested before tablet, so a device that passes both checks is reported as a fold.
        version.phoneType = when {
            DeviceUtilCompat.getInstance().isFoldDevice -> Version.PHONE_TYPE_FOLD
            DeviceUtilCompat.isTablet -> Version.PHONE_TYPE_TABLET
            else -> Version.PHONE_TYPE_PHONE
        }
        return version
    }
}
