package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.SoftApConfiguration
import android.os.Build

/**
 * Edits a copy of a hotspot configuration; each setter returns the builder so calls can be
 * chained.
 */
class SoftApConfigBuilder(config: SoftApConfiguration) {

    /**
     * SoftApConfiguration is immutable, so changes land only in this builder and in the result of
     * build().
     */
    private val builder = SoftApConfiguration.Builder(config)

    /**
     * setSsid is deprecated in newer SDKs; the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    fun setSsid(ssid: String?): SoftApConfigBuilder = apply { builder.setSsid(ssid) }

    /**
     * [securityType] is one of SoftApConfiguration's SECURITY_TYPE_* values; an open hotspot takes
     * a null passphrase.
     */
    fun setPassphrase(passphrase: String?, securityType: Int): SoftApConfigBuilder =
        apply { builder.setPassphrase(passphrase, securityType) }

    /** [band] is a combination of SoftApConfiguration's BAND_* bits. */
    fun setBand(band: Int): SoftApConfigBuilder = apply { builder.setBand(band) }

    fun setHidden(hidden: Boolean): SoftApConfigBuilder = apply { builder.setHiddenSsid(hidden) }

    /** Wi-Fi 6 (802.11ax) can be switched from Android S on; earlier it is left as it is. */
    fun setWifi6Enabled(enabled: Boolean): SoftApConfigBuilder = apply {
        // Below S the call is skipped silently, and the flag keeps the copied configuration's
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setIeee80211axEnabled(enabled)
        }
    }

    /**
     * [width] is a SoftApInfo.CHANNEL_WIDTH_* value; it can be limited from Android T on.
     */
    fun setMaxChannelBandwidth(width: Int): SoftApConfigBuilder = apply {
        // Below T the width stays as it was in the copied configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setMaxChannelBandwidth(width)
        }
    }

    fun build(): SoftApConfiguration = builder.build()
}
