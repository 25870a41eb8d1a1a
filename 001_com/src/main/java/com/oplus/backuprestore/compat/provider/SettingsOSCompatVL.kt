/*
 * Writes and reads settings directly through android.provider.Settings, for the path
 * SettingsOSCompat takes when the OS is not 11.3. putSetting dispatches by table and then by field
 * type, like SettingsOSCompatV113, but takes its content resolver from OSO2OSApplication instead
 * of a caller's context. The network switch is stored in the System table under
 * wifi_should_switch_network. Reads and writes of the switch therefore always use that one table.
 */
package com.oplus.backuprestore.compat.provider

import android.content.Context
import android.provider.Settings
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication

class SettingsOSCompatVL : SettingsOSCompat() {
    companion object {
        private const val TAG = "SettingsOSCompatVL"
    }

    override fun putSetting(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {
        var result = false
        try {
            // The resolver is fetched inside the try, so a failure to get the context or resolver
            // is logged and returns false like any other failed write.
            val contentResolver = OSO2OSApplication.getAppContext().contentResolver
            when (tableType) {
                TableType.Global -> {
                    // Each cast assumes the value's runtime type matches fieldType. For example, a
                    // Double 1.5 sent as FieldType.Float throws ClassCastException, which is
                    // logged and returns false. Field types not listed here go to putString and
                    // need a String.
                    when (fieldType) {
                        FieldType.Float -> result = Settings.Global.putFloat(contentResolver, key, value as Float)
                        FieldType.Int -> result = Settings.Global.putInt(contentResolver, key, value as Int)
                        FieldType.Long -> result = Settings.Global.putLong(contentResolver, key, value as Long)
                        else -> result = Settings.Global.putString(contentResolver, key, value as String)
                    }
                }

                TableType.System -> {
                    when (fieldType) {
                        FieldType.Float -> result = Settings.System.putFloat(contentResolver, key, value as Float)
                        FieldType.Int -> {
                            Logger.info(TAG, "key")
                            result = Settings.System.putInt(contentResolver, key, value as Int)
                        }
                        FieldType.Long -> result = Settings.System.putLong(contentResolver, key, value as Long)
                        else -> result = Settings.System.putString(contentResolver, key, value as String)
                    }
                }

                TableType.Secure -> {
                    when (fieldType) {
                        FieldType.Float -> result = Settings.Secure.putFloat(contentResolver, key, value as Float)
                        FieldType.Int -> result = Settings.Secure.putInt(contentResolver, key, value as Int)
                        FieldType.Long -> result = Settings.Secure.putLong(contentResolver, key, value as Long)
                        else -> result = Settings.Secure.putString(contentResolver, key, value as String)
                    }
                }

                else -> {
                    // Table types other than Global, System and Secure are logged and leave result
                    // false.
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
        // Reads from System, where writeNetworkSwitch stores the value, and returns -1 if the key
        // is unset. Here the caller's context supplies the resolver, unlike in putSetting.
        return Settings.System.getInt(context.contentResolver, "wifi_should_switch_network", -1)
    }

    override fun writeNetworkSwitch(value: Int) {
        // The result of putSetting is discarded, so a failed write shows up only in the log.
        putSetting(TableType.System, FieldType.Int, "wifi_should_switch_network", value)
    }
}
