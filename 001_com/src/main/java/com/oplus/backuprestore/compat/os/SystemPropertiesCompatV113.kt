/*
 * Reads and writes system properties through SystemPropertiesNative for the 11.3 compatibility
 * path. Each getter passes the caller's default to the native call. If that call throws, the
 * getter logs the key and returns the same default, so callers never see an exception. setProperty
 * logs failures and drops them.
 */
package com.oplus.backuprestore.compat.os

import android.annotation.TargetApi
import android.os.Build
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * desc   : ONE_PLUS_V_11_3_COMPAT调用SystemPropertiesWrapper类
 * 为了保证兼容性实现了ISystemPropertiesCompat
 */
@TargetApi(Build.VERSION_CODES.R)
internal class SystemPropertiesCompatV113 : ISystemPropertiesCompat {

    companion object {
        const val TAG = "SystemPropertiesCompatV113"
    }

    override fun getString(key: String, defaultValue: String): String {
        return try {
            // If the native call returns null, the !! throws a NullPointerException, which the
            // catch below turns into defaultValue.
            SystemPropertiesNative.get(key, defaultValue)!!
        } catch (e: Exception) {
            LogUtils.e(TAG, "get exception. key:$key, exception:$e")
            defaultValue
        }

    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            SystemPropertiesNative.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getLong exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return try {
            SystemPropertiesNative.getInt(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getInt exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return try {
            SystemPropertiesNative.getLong(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getLong exception. key:$key, exception:$e")
            defaultValue
        }
    }

    /**
     * A failure is only logged, so the caller gets no signal that the write did not happen.
     */
    override fun setProperty(key: String, value: String?) {
        try {
            SystemPropertiesNative.set(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "set exception:$e")
        }
    }

}
