/*
 * Writes and reads settings through NetAndSettingCompat's Global, System and Secure helpers for
 * the 11.3 path that SettingsOSCompat picks. putSetting first picks a table, then a typed setter
 * by field type, and casts the untyped value to match. The network-switch read and write both use
 * the Global key wifi_auto_change_access_point. A value stored by writeNetworkSwitch is therefore
 * what readNetworkSwitch returns later.
 */
package com.oplus.backuprestore.compat.provider

import android.content.Context
import android.provider.Settings
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.compat.settings.NetAndSettingCompat

class SettingsOSCompatV113 : SettingsOSCompat() {
    companion object {
        private const val TAG = "SettingsOSCompatV113"
    }

    /**
     * Returns false when the table type is unsupported or any step throws. A value whose runtime
     * type doesn't match fieldType, such as an Int 5 passed as FieldType.Long, fails the cast, is
     * logged and yields false instead of propagating.
     */
    override fun putSetting(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {
        var result = false
        try {
            when (tableType) {
                TableType.Global -> {
                    // Any field type other than Float, Int or Long falls through to the string
                    // setter, so value must be a String there. A null value fails that cast too.
                    when (fieldType) {
                        FieldType.Float -> result = NetAndSettingCompat.GlobalSettings.putFloat(key, value as Float)
                        FieldType.Int -> result = NetAndSettingCompat.GlobalSettings.putInt(key, value as Int)
                        FieldType.Long -> result = NetAndSettingCompat.GlobalSettings.putLong(key, value as Long)
                        else -> result = NetAndSettingCompat.GlobalSettings.putString(key, value as String)
                    }
                }

                TableType.System -> {
                    when (fieldType) {
                        FieldType.Float -> result = NetAndSettingCompat.SystemSettings.putFloat(key, value as Float)
                        FieldType.Int -> result = NetAndSettingCompat.SystemSettings.putInt(key, value as Int)
                        FieldType.Long -> result = NetAndSettingCompat.SystemSettings.putLong(key, value as Long)
                        else -> result = NetAndSettingCompat.SystemSettings.putString(key, value as String)
                    }
                }

                TableType.Secure -> {
                    when (fieldType) {
                        FieldType.Float -> result = NetAndSettingCompat.SecureSettings.putFloat(key, value as Float)
                        FieldType.Int -> result = NetAndSettingCompat.SecureSettings.putInt(key, value as Int)
                        FieldType.Long -> result = NetAndSettingCompat.SecureSettings.putLong(key, value as Long)
                        else -> result = NetAndSettingCompat.SecureSettings.putString(key, value as String)
                    }
                }

                else -> {
                    // Any other table type is only logged, and result stays false.
                    Logger.d(TAG, "not support this tableType:$tableType")
                }
            }
        } catch (e: Exception) {
            Logger.d(
                TAG,
                "put exception, table:$tableType, field:$fieldType, key:$key, value:$value, e:$e"
            )
        }
        return result
    }

    override fun readNetworkSwitch(context: Context): Int {
        // Returns -1 when the key has no stored value, so callers can tell an unset switch from a
        // stored one.
        return Settings.Global.getInt(context.contentResolver, "wifi_auto_change_access_point", -1)
    }

    override fun writeNetworkSwitch(value: Int) {
        // The Boolean from putSetting is dropped, so a failed write is visible only through its
        // log line.
        putSetting(TableType.Global, FieldType.Int, "wifi_auto_change_access_point", value)
    }
}
