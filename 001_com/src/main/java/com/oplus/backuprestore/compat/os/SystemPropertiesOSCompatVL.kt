/*
 * Reads and writes android.os.SystemProperties by reflection on its static get, getInt, getBoolean
 * and set methods. Each read returns the caller's default when the call throws or yields null or a
 * value of the wrong type.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

class SystemPropertiesOSCompatVL : SystemPropertiesOSCompat() {
    companion object {
        private const val TAG = "SystemPropertiesOSCompatVL"
    }

    override fun get(key: String, defaultValue: String): String {
        // The receiver is null because get is static. For example, get("k", "x") returns "x" when
        // reflection gives back null.
        return try {
            (ReflectionUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "get",
                arrayOf(String::class.java, String::class.java),
                arrayOf(key, defaultValue)
            ) as? String) ?: defaultValue
        } catch (e: Exception) {
            Logger.d(TAG, "get exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        // Int::class.javaPrimitiveType selects the method with a primitive int parameter. The
        // boxed Integer class would not match that signature.
        return try {
            (ReflectionUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "getInt",
                arrayOf(String::class.java, Int::class.javaPrimitiveType),
                arrayOf(key, defaultValue)
            ) as? Int) ?: defaultValue
        } catch (e: Exception) {
            Logger.d(TAG, "getInt exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Boolean::class.javaPrimitiveType is needed for the same reason: the lookup must name the
        // primitive boolean parameter type.
        return try {
            (ReflectionUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "getBoolean",
                arrayOf(String::class.java, Boolean::class.javaPrimitiveType),
                arrayOf(key, defaultValue)
            ) as? Boolean) ?: defaultValue
        } catch (e: Exception) {
            Logger.d(TAG, "getLong exception. key:$key, exception:$e")
            defaultValue
        }
    }

    override fun set(key: String, value: String?) {
        try {
            // The result of set is discarded. A failure is only logged, with the key and the
            // exception message.
            ReflectionUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "set",
                arrayOf(String::class.java, String::class.java),
                arrayOf(key, value)
            )
        } catch (e: Exception) {
            Logger.d(TAG, "set key = $key, e = ${e.message}")
        }
    }
}
