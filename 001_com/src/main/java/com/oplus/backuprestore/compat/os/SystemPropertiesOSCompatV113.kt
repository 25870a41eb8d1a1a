/*
 * Wraps d's property accessors so that an exception on a read returns the caller's default, and an
 * exception on a write is logged and dropped.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.compat.e.d

class SystemPropertiesOSCompatV113 : SystemPropertiesOSCompat() {
    companion object {
        private const val TAG = "SystemPropertiesOSCompatV113"
    }

    override fun get(key: String, defaultValue: String): String {
        return try {
            d.a(key, defaultValue)
        } catch (e: Exception) {
            Logger.d(TAG, "get exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return try {
            // All three reads call d.a. Kotlin picks the overload from the type of defaultValue,
            // which is String, Int or Boolean here.
            d.a(key, defaultValue)
        } catch (e: Exception) {
            Logger.d(TAG, "getInt exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            d.a(key, defaultValue)
        } catch (e: Exception) {
            Logger.d(TAG, "getLong exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun set(key: String, value: String?) {
        try {
            // A null value is handed to d.b unchanged; no check is made here.
            d.b(key, value)
        } catch (e: Exception) {
            Logger.d(TAG, "set exception:$e")
        }
    }
}
