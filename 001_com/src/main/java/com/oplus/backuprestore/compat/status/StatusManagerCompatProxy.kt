/*
 * Stores the status and Wi-Fi switch values in Android settings through SettingsCompat, choosing
 * tables and keys by OSVersionCompat.isSupportedOsVersion(). On a supported version the status
 * goes to a secure setting and the mode to a global key. Otherwise the status is not written and
 * the mode goes to a system key. getSwitchState reads from the same table and key that
 * setSwitchMode writes.
 */
package com.oplus.backuprestore.compat.status

import android.content.Context
import android.provider.Settings
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat

/**
 * status manager compat.
 */
class StatusManagerCompatProxy : IStatusManagerCompat {
    companion object {
        /**
         * wifi切换的键名
         */
        private const val WIFI_SWITCH_KEY = "wifi_should_switch_network"
    }

    override fun setStatus(status: String) {
        val mOSVersionCompat = OSVersionCompat.getInstance()
        // On unsupported versions nothing is written; there is no fallback key for the status.
        if (!mOSVersionCompat.isSupportedOsVersion()) {
            return
        }
        SettingsCompat.getInstance().putValue(
            SettingsCompat.TableType.Secure, SettingsCompat.FieldType.String,
            StatusManagerCompat.CHANGEOVER_STATUS_KEY, status
        )
    }

    override fun setSwitchMode(mode: Int) {
        val mOSVersionCompat = OSVersionCompat.getInstance()
        if (mOSVersionCompat.isSupportedOsVersion()) {
            SettingsCompat.getInstance().putValue(
                SettingsCompat.TableType.Global, SettingsCompat.FieldType.Int,
                StatusManagerCompat.WIFI_AUTO_CHANGE_KEY, mode
            )
            // Returns early so the system key below is written only on unsupported versions.
            return
        }
        // Unsupported versions use the system table under WIFI_SWITCH_KEY.
        SettingsCompat.getInstance().putValue(
            SettingsCompat.TableType.System, SettingsCompat.FieldType.Int, WIFI_SWITCH_KEY, mode
        )
    }

    override fun getSwitchState(context: Context): Int {
        val mOSVersionCompat = OSVersionCompat.getInstance()
        // Mirrors setSwitchMode's branches. For example, on a supported version after
        // setSwitchMode(1) this reads 1 from the global key; if that key was never written it
        // returns DEFAULT_VALUE, -1.
        return if (mOSVersionCompat.isSupportedOsVersion()) {
            Settings.Global.getInt(
                context.contentResolver, StatusManagerCompat.WIFI_AUTO_CHANGE_KEY,
                StatusManagerCompat.DEFAULT_VALUE
            )
        } else {
            Settings.System.getInt(context.contentResolver, WIFI_SWITCH_KEY, StatusManagerCompat.DEFAULT_VALUE)
        }
    }
}
