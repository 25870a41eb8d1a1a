package com.oplus.phoneclone.feature

import com.oplus.foundation.utils.DeviceBrandHelper
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Features of a transfer (objects such as [RandomPortFeature]) with their values. This phone's
 * features go to the other phone with its version; [hasFeature] tells whether the paired phone
 * offered one.
 */
object FeatureConfig {

    private val features = ConcurrentHashMap<String, String>()

    /**
     * The simple class name is the key, e.g. "RandomPortFeature"; renaming a feature object
     * changes its key between phones.
     */
    private fun nameOf(feature: Any): String = feature.javaClass.simpleName

    internal fun put(feature: Any, value: String) {
        features[nameOf(feature)] = value
    }

    /** This phone's features as a JSON object text. */
    @JvmStatic
    fun getFeatureConfig(): String = JSONObject(features as Map<*, *>).toString()

    /**
     * The feature named [name] with its value: from this phone's features when [type] is 0, from
     * the paired phone's feature config when 1; null when that side has none.
     */
    @JvmStatic
    fun getFeature(type: Int, name: String): Map.Entry<String, String>? {
        val value = if (type == 0) {
            features[name]
        } else {
            val config = DeviceBrandHelper.getPairedVersion().featureConfig
            // Broken JSON or a missing name gives null.
            runCatching { JSONObject(config).optString(name, null) }.getOrNull()
        }
        return value?.let { java.util.AbstractMap.SimpleImmutableEntry(name, it) }
    }

    /** Whether the paired phone's feature config holds the feature. */
    @JvmStatic
    fun hasFeature(feature: Any): Boolean {
        val config = DeviceBrandHelper.getPairedVersion().featureConfig
        // An empty config means the paired phone offered nothing; broken JSON reads as not
        // offered.
        return config.isNotEmpty() && runCatching { JSONObject(config).has(nameOf(feature)) }.getOrDefault(false)
    }
}
