package wificompat

/**
 * The settings a new hotspot is created with: name, password, band (0: 2.4 GHz, 1: 5 GHz,
 * 2: 6 GHz), the widest channel it may use (a SoftApInfo.CHANNEL_WIDTH_* value, -1 for automatic)
 * and whether Wi-Fi 6 is on.
 */
class CallRecordXmlWriter @JvmOverloads constructor(
    val ssid: String,
    val password: String,
    val band: Int = 0,
    val maxChannelBandwidth: Int = -1,
    val isWifi6Enabled: Boolean = false
)
