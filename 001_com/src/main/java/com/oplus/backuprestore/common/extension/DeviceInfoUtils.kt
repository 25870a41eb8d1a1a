package com.oplus.backuprestore.common.extension

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * This device's name and number as shown to the other phone, where to download the app, and the
 * value that stands for "none" in the int flows of the pages.
 */
object DeviceInfoUtils {

    /**
     * -1 stands for none in the pages' int flows.
     */
    private const val INVALID_VALUE = -1
    private const val STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id="

    /** The value that stands for "none" (no state, no destination): it is never a valid id or state. */
    @JvmStatic
    fun getInvalidValue(): Int = INVALID_VALUE

    /** Whether the value is a real one, not the invalid value. */
    @JvmStatic
    fun isSupported(value: Int): Boolean = value != INVALID_VALUE

    /** The name the user gave this device, or its model when there is none. */
    @JvmStatic
    fun getDeviceName(): String {
        val resolver = BackupRestoreApplication.getAppContext().contentResolver
        // A blank name, such as one made only of spaces, counts as none, and the model is used.
        return Settings.Global.getString(resolver, Settings.Global.DEVICE_NAME)?.takeIf { it.isNotBlank() }
            ?: Build.MODEL
    }

    /** This device's number (its Android id), or an empty string when it has none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getEno(): String =
        Settings.Secure.getString(BackupRestoreApplication.getAppContext().contentResolver, Settings.Secure.ANDROID_ID)
            ?: ""

    /** The store page where another phone downloads this app. */
    @JvmStatic
    fun getDownloadUrl(context: Context): String = STORE_DETAILS_URL + context.packageName
}
