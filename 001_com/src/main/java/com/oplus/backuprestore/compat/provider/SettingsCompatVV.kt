/*
 * Writes one settings value through the platform Settings Global, System or Secure tables with the
 * app's ContentResolver, choosing the put method from the field type and casting value to match.
 * Unlike the other versions, the whole write runs inside runCatching, so the put call's Boolean is
 * the result and any Throwable, not just an Exception, is logged and turned into false. There is
 * no branch for other table types.
 */
package com.oplus.backuprestore.compat.provider

import android.provider.Settings
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.provider.SettingsCompat.FieldType
import com.oplus.backuprestore.compat.provider.SettingsCompat.TableType

class SettingsCompatVV : ISettingsCompat {
    override fun putValue(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {
        // The when is the lambda's last expression, so its Boolean becomes the successful Result
        // value.
        return runCatching {
            // Fetched inside runCatching so a failure to reach the app context is also caught.
            val context = SdkCompatO2OSApplication.appContext.contentResolver
            when (tableType) {
                TableType.Global -> {
                    when (fieldType) {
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
                // Writes to System settings generally need the WRITE_SETTINGS permission; a
                // refusal surfaces as a thrown exception handled below.
                TableType.System -> {
                    when (fieldType) {
                        FieldType.Float -> Settings.System.putFloat(
                            context, key, value as Float
                        )
                        FieldType.Int -> Settings.System.putInt(
                            context, key, value as Int
                        )
                        FieldType.Long -> Settings.System.putLong(
                            context, key, value as Long
                        )
                        else -> Settings.System.putString(
                            context, key, value as String
                        )
                    }
                }
                TableType.Secure -> {
                    when (fieldType) {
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
            }
        }.onFailure {
            // Runs only on failure, e.g. a String "1" passed with FieldType.Int fails the cast;
            // getOrDefault then returns false instead of rethrowing.
            LogUtils.e(TAG, "put exception, table:$tableType, field:$fieldType, key:$key, " +
                    "value:$value, e:$it")
        }.getOrDefault(false)
    }

    companion object {
        const val TAG = "SettingsCompatVV"
    }

}
