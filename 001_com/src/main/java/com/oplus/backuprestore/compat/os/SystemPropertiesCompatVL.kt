/*
 * Reads and writes system properties by reflectively invoking static methods of
 * android.os.SystemProperties, with null as the receiver. Each method names the target method and
 * its parameter types, passes the key and the default, and then safe-casts the returned object. A
 * null result, a result of the wrong type, or any exception yields the caller's default;
 * exceptions are also logged. The class is open, so it can be subclassed.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils

/**
 * desc   : ONE_PLUS_V_LOWER_11_3_COMPAT调用android.os.SystemProperties类进行reflect
 * 为了保证兼容性实现了ISystemPropertiesCompat
 */
internal open class SystemPropertiesCompatVL : ISystemPropertiesCompat {

    companion object {
        const val TAG = "SystemPropertiesCompatVL"
    }

    override fun getString(key: String, defaultValue: String): String =
        try {
            // The first array gives the parameter types used to find the get(String, String)
            // overload. The second array holds the actual arguments in the same order.
            val result = ReflectUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "get",
                arrayOf(String::class.java, String::class.java),
                arrayOf<Any?>(key, defaultValue)
            )
            (result as? String) ?: defaultValue
        } catch (e: Exception) {
            LogUtils.e(TAG, "get exception. key:$key, exception:$e")
            defaultValue
        }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        try {
            // In Kotlin, Boolean::class.java resolves to the primitive boolean class, so this
            // matches getBoolean(String, boolean).
            val result = ReflectUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "getBoolean",
                arrayOf(String::class.java, Boolean::class.java),
                arrayOf<Any?>(key, defaultValue)
            )
            (result as? Boolean) ?: defaultValue
        } catch (e: Exception) {
            LogUtils.e(TAG, "getLong exception. key:$key, exception:$e")
            defaultValue
        }

    override fun getInt(key: String, defaultValue: Int): Int =
        try {
            // Int is looked up by its primitive type, so the signature matches getInt(String,
            // int). The boxed Integer that comes back passes the safe cast to Int.
            val result = ReflectUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "getInt",
                arrayOf(String::class.java, Int::class.javaPrimitiveType!!),
                arrayOf<Any?>(key, defaultValue)
            )
            (result as? Int) ?: defaultValue
        } catch (e: Exception) {
            LogUtils.e(TAG, "getInt exception. key:$key, exception:$e")
            defaultValue
        }

    override fun getLong(key: String, defaultValue: Long): Long =
        try {
            val result = ReflectUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "getLong",
                arrayOf(String::class.java, Long::class.java),
                arrayOf<Any?>(key, defaultValue)
            )
            (result as? Long) ?: defaultValue
        } catch (e: Exception) {
            LogUtils.e(TAG, "getLong exception. key:$key, exception:$e")
            defaultValue
        }

    /**
     * The result of invokeMethod is ignored, and a failure is only logged, so a failed write is
     * invisible to the caller.
     */
    override fun setProperty(key: String, value: String?) {
        try {
            ReflectUtils.invokeMethod(
                null,
                "android.os.SystemProperties",
                "set",
                arrayOf(String::class.java, String::class.java),
                arrayOf<Any?>(key, value)
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "set key = $key, e = ${e.message}")
        }
    }

}
