/*
 * Writes one settings value through the platform android.provider.Settings Global, System or
 * Secure tables using the app's ContentResolver from SdkCompatO2OSApplication. The table chooses
 * the Settings class and the field type chooses putFloat, putInt, putLong or putString, with the
 * value cast to that type; any other field type is stored as a string. The Settings call's Boolean
 * is returned, while an unhandled table or any Exception yields false after logging.
 */
package com.oplus.backuprestore.compat.provider

import android.provider.Settings
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.provider.SettingsCompat.FieldType
import com.oplus.backuprestore.compat.provider.SettingsCompat.TableType

class SettingsCompatVL : ISettingsCompat {

    override fun putValue(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {
        // Default result for the unsupported-table branch and for any exception.
        var res = false
        try {
            // This holds the ContentResolver, not a Context; fetching it inside try means a
            // failure to reach the app context also ends as a logged false.
            val context = SdkCompatO2OSApplication.appContext.contentResolver
            when (tableType) {
                TableType.Global -> {
                    res = when (fieldType) {
                        FieldType.Float -> Settings.Global.putFloat(
                            context, key, value as Float
                        )
                        FieldType.Int -> Settings.Global.putInt(
                            context, key, value as Int
                        )
                        FieldType.Long -> Settings.Global.putLong(
                            context, key, value as Long
                        )
                        else -> Settings.Global.putString(
                            context, key, value as String
                        )
                    }
                }
                TableType.System -> {
                    res = when (fieldType) {
                        FieldType.Float -> Settings.System.putFloat(
                            context, key, value as Float
                        )
                        FieldType.Int -> {
                            LogUtils.d(TAG, "key")
                            Settings.System.putInt(
                                context, key, value as Int
                            )
                        }
                        FieldType.Long -> Settings.System.putLong(
                            context, key, value as Long
                        )
                        else -> Settings.System.putString(
                            context, key, value as String
                        )
                    }
                }
                TableType.Secure -> {
                    res = when (fieldType) {
                        FieldType.Float -> Settings.Secure.putFloat(
                            context, key, value as Float
                        )
                        FieldType.Int -> Settings.Secure.putInt(
                            context, key, value as Int
                        )
                        FieldType.Long -> Settings.Secure.putLong(
                            context, key, value as Long
                        )
                        else -> Settings.Secure.putString(
                            context, key, value as String
                        )
                    }
                }
                else -> {
                    // Unknown tables are logged and leave res false.
                    LogUtils.e(TAG,"not support this tableType:$tableType")
                }
            }
        } catch (e: Exception) {
            // Catches Exceptions such as a ClassCastException when value does not match fieldType,
            // e.g. a Long 5L with FieldType.Int, or a SecurityException if the app may not write
            // that table.
            LogUtils.e(TAG, "put exception, table:$tableType, field:$fieldType, key:$key, " +
                    "value:$value, e:$e")
        }

        return res
    }

    companion object {
        const val TAG = "SettingsCompatVL"
    }
}
