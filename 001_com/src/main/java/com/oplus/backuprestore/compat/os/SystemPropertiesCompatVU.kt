/*
 * Reads and writes system properties through the wrapper SystemProperties class for the upper-11.3
 * path. Each call runs inside runCatching. On success the wrapper's value is returned; on failure
 * the message is logged and the caller's default comes back. setProperty only logs failures.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.os.SystemProperties

/**
 * desc   : ONE_PLUS_V_UPPER_11_3_COMPAT调用SystemProperties类
 * 为了保证兼容性实现了ISystemPropertiesCompat
 */
internal class SystemPropertiesCompatVU : ISystemPropertiesCompat {

    companion object {
        const val TAG = "SystemPropertiesCompatVU"
    }

    override fun getString(key: String, defaultValue: String): String =
        runCatching {
            SystemProperties.get(key, defaultValue)
        }.onFailure {
            LogUtils.e(TAG, "get exception. key:$key, exception:${it.message}")
        }.getOrDefault(defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        runCatching {
            SystemProperties.getBoolean(key, defaultValue)
        }.onFailure {
            LogUtils.e(TAG, "get exception. key:$key, exception:${it.message}")
        }.getOrDefault(defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int =
        runCatching {
            SystemProperties.getInt(key, defaultValue)
        }.onFailure {
            LogUtils.e(TAG, "get exception. key:$key, exception:${it.message}")
        }.getOrDefault(defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long =
        runCatching {
            SystemProperties.getLong(key, defaultValue)
        }.onFailure {
            LogUtils.e(TAG, "get exception. key:$key, exception:${it.message}")
        }.getOrDefault(defaultValue)

    override fun setProperty(key: String, value: String?) {
        // The Result is discarded, so a failed write is visible only in the log.
        runCatching {
            SystemProperties.set(key, value)
        }.onFailure {
            LogUtils.e(TAG, "get exception. key:$key, exception:${it.message}")
        }
    }


}
