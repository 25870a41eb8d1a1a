package com.oplus.foundation.utils

import android.content.Context
import android.os.Build
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.os.UserHandleCompat
import com.oplus.phoneclone.activity.setting.PersonData

/**
 * Brand, model and versions of this phone and of the phone it is paired with, for the screens,
 * filters and statistics of a transfer.
 */
class DeviceBrandHelper private constructor(private val context: Context) {

    companion object {
        private const val TAG = "DeviceBrandHelper"
        private const val ROLE_OLD_PHONE = 0
        private const val ROLE_NEW_PHONE = 1

        @Volatile
        private var instance: DeviceBrandHelper? = null

        /** The paired phone's version, empty until the phones paired. */
        @Volatile
        private var pairedVersion: Version? = null

        @JvmStatic
        fun getInstance(context: Context = BackupRestoreApplication.getAppContext()): DeviceBrandHelper =
            instance ?: synchronized(this) {
                instance ?: DeviceBrandHelper(context.applicationContext ?: context).also { instance = it }
            }

        /** Forgets the paired phone, before a new transfer starts. */
        @JvmStatic
        fun clearCache() {
            pairedVersion = null
        }

        /** This phone's version. */
        @JvmStatic
        fun getVersion(): Version = VersionUtils.getVersion()

        /** The paired phone's version; an empty one (all 0) until the phones paired. */
        @JvmStatic
        fun getPairedVersion(): Version = pairedVersion ?: Version("", "", 0, 0, "", "", 0)

        /** Keeps the version the paired phone sent. */
        @JvmStatic
        fun setPairedVersion(version: Version?) {
            LogUtils.d(TAG, "setPairedVersion $version")
            pairedVersion = version
        }

        /** The paired phone's brand; empty until the phones paired. */
        @JvmStatic
        fun getPairedBrand(): String = getPairedVersion().brand

        /** [systemVersion] as the user reads it, e.g. "Android 15"; empty stays empty. */
        @JvmStatic
        fun formatAndroidVersion(systemVersion: String?): String =
            if (systemVersion.isNullOrEmpty()) "" else "Android $systemVersion"

        @JvmStatic
        fun isNewPhone(): Boolean = PersonData.phoneRole == ROLE_NEW_PHONE

        @JvmStatic
        fun isOldPhone(): Boolean = PersonData.phoneRole == ROLE_OLD_PHONE

        /** Whether this phone can run a cloned system user (a second system beside the main one). */
        @JvmStatic
        fun isSupportClonerSystem(): Boolean = UserHandleCompat.getInstance().isSystemUserSupported()
    }

    private var autoWifiEnabled = true

    fun getBrand(): String = Build.BRAND ?: ""

    fun getModel(): String = Build.MODEL ?: ""

    /** "brand/model/Android version/device name", as the statistics record the phone. */
    fun getDeviceInfo(): String {
        val version = VersionUtils.getVersion()
        return "${getBrand()}/${version.model}/${version.systemVersion}/${version.deviceName}"
    }

    /** Whether the phone may join Wi-Fi networks on its own while it scans for the other phone. */
    fun setAutoWifiEnabled(enabled: Boolean) {
        LogUtils.d(TAG, "setAutoWifiEnabled $enabled")
        autoWifiEnabled = enabled
    }
}
