package wificompat

import android.net.wifi.SoftApConfiguration

/**
 * Converts between the app's hotspot band (0: 2.4 GHz, 1: 5 GHz, 2: 6 GHz) and the band bits of
 * SoftApConfiguration.
 */
object BandUtil {
    const val BAND_2G = 0
    const val BAND_5G = 1
    const val BAND_6G = 2

    @JvmStatic
    fun toSoftApBand(band: Int): Int = when (band) {
        BAND_5G -> SoftApConfiguration.BAND_5GHZ
        BAND_6G -> SoftApConfiguration.BAND_6GHZ
        else -> SoftApConfiguration.BAND_2GHZ
    }

    /**
     * A configuration that allows several bands reports the highest of them.
     */
    @JvmStatic
    fun toCompatBand(softApBand: Int): Int = when {
        // Checked from the highest band down, so BAND_5GHZ or BAND_6GHZ gives BAND_6G.
        softApBand and SoftApConfiguration.BAND_6GHZ != 0 -> BAND_6G
        softApBand and SoftApConfiguration.BAND_5GHZ != 0 -> BAND_5G
        else -> BAND_2G
    }
}
