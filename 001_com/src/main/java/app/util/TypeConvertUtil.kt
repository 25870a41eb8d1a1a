/*
 * Converts between JSON text and objects with one shared Gson instance, logging parse errors and
 * returning null.
 */
package app.util

import com.google.gson.Gson
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Json 与实体类之间的转换
 */
object TypeConvertUtil {
    const val TAG = "TypeConvertUtil"
    @JvmField
    val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return runCatching {
            gson.fromJson(json, clazz)
        }.onFailure {
            LogUtils.e(TAG, "fromJson e=${it.message}")
        }.getOrNull()
    }

    @JvmStatic
    fun toJson(value: Any?): String {
        if (value == null) {
            return EMPTY_JSON
        }
        return gson.toJson(value) ?: EMPTY_JSON
    }

    const val EMPTY_JSON = "{}"
}
