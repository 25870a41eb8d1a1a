package softap

import android.content.Context
import android.content.res.Resources

/**
 * Hotspot capabilities the device declares in its framework configuration.
 */
object SoftApUtils {
    private const val SOFTAP_5G_CONFIG = "config_wifi_softap_5ghz_supported"

    /**
     * Whether the device's framework configuration declares a 5 GHz hotspot; false when it does
     * not name the setting.
     */
    @JvmStatic
    fun supports5GSoftAp(context: Context): Boolean {
        val resources = Resources.getSystem()
        // The setting is looked up by name in the "android" package. An id of 0 means the device
        // does not name it, and getBoolean is only called on a found id.
        val id = resources.getIdentifier(SOFTAP_5G_CONFIG, "bool", "android")
        return id != 0 && resources.getBoolean(id)
    }
}
