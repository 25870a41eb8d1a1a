package wificompat

import com.oplus.backuprestore.common.utils.LogUtils

/**
 * A hotspot's settings as read back from the system and written again when the hotspot is
 * restored: name, password, band (0: 2.4 GHz, 1: 5 GHz, 2: 6 GHz), security type (the values of
 * the platform's SECURITY_TYPE_* constants) and whether the name is hidden.
 */
class WifiNetworkHandle @JvmOverloads constructor(
    val ssid: String?,
    val password: String?,
    val band: Int,
    val security: Int,
    val isHidden: Boolean = false
) {
    /**
     * The name is masked and the password left out, so the string can go to logs.
     */
    override fun toString(): String =
        "WifiNetworkHandle(ssid=${LogUtils.mask(ssid)}, band=$band, security=$security, hidden=$isHidden)"
}
