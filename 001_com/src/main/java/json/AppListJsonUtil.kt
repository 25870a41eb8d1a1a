package json

import com.google.gson.Gson

/**
 * JSON of the lists and infos the phones exchange (application lists, APK exchange infos).
 */
object AppListJsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = runCatching { gson.fromJson(json, type) }.getOrNull()
}
