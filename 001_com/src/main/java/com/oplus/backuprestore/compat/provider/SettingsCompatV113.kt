/*
 * Writes one settings value through the SettingsNative Global, System or Secure helpers rather
 * than a ContentResolver, and is annotated for API level R. The table picks the helper, the field
 * type picks putFloat, putInt, putLong or putString, and the value is cast to match, with any
 * other field type stored as a string. The helper's Boolean becomes the result; an unsupported
 * table or any caught Exception leaves it false.
 */
package com.oplus.backuprestore.compat.provider

import android.annotation.TargetApi
import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.provider.SettingsCompat.FieldType
import com.oplus.backuprestore.compat.provider.SettingsCompat.TableType
import com.oplus.compat.provider.SettingsNative.Global as SettingsGlobalHelper
import com.oplus.compat.provider.SettingsNative.Secure as SettingsSecureHelper
import com.oplus.compat.provider.SettingsNative.System as SettingsSystemHelper

@TargetApi(Build.VERSION_CODES.R)
class SettingsCompatV113 : ISettingsCompat {

    override fun putValue(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {

        // Stays false unless a helper call returns true, so every failure path falls through to
        // the same return.
        var res = false
        try {
            when (tableType) {
                TableType.Global -> {
                    res = when (fieldType) {
                        // The cast needs a Float: passing an Int such as 1 with FieldType.Float
                        // throws ClassCastException and the method returns false.
                        FieldType.Float -> SettingsGlobalHelper.putFloat(key, value as Float)
                        FieldType.Int -> SettingsGlobalHelper.putInt(key, value as Int)
                        FieldType.Long -> SettingsGlobalHelper.putLong(key, value as Long)
                        else -> { SettingsGlobalHelper.putString(key, value as String) }
                    }
                }
                TableType.System -> {
                    res = when (fieldType) {
                        FieldType.Float -> SettingsSystemHelper.putFloat(key, value as Float)
                        FieldType.Int -> SettingsSystemHelper.putInt(key, value as Int)
                        FieldType.Long -> SettingsSystemHelper.putLong(key, value as Long)
                        else -> { SettingsSystemHelper.putString(key, value as String) }
                    }
                }
                TableType.Secure -> {
                    res = when (fieldType) {
                        FieldType.Float -> SettingsSecureHelper.putFloat(key, value as Float)
                        FieldType.Int -> SettingsSecureHelper.putInt(key, value as Int)
                        FieldType.Long -> SettingsSecureHelper.putLong(key, value as Long)
                        else -> { SettingsSecureHelper.putString(key, value as String) }
                    }
                }
                else -> {
                    // Table types other than the three handled are only logged and leave res
                    // false.
                    LogUtils.e(TAG,"not support this tableType:$tableType")
                }
            }
        } catch (e: Exception) {
            // Catches cast failures, including a null value cast to a non-null type, as well as
            // helper errors; the value is logged in full.
            LogUtils.e(TAG, "put exception, table:$tableType, field:$fieldType, key:$key, " +
                    "value:$value, e:$e")
        }

        return res
    }

    companion object {
        const val TAG = "SettingsCompatV113"
    }
}
