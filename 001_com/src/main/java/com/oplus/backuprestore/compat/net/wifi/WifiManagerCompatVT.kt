/*
 * Builds on the API 33 compat layer with vendor Wi-Fi queries and soft AP configuration.
 * isHotspotSupported and isWifiSupported ask OplusWifiManager about 6 GHz and 5 GHz soft AP
 * support. createSoftAp takes the current configuration from getApConfig, which a subclass may
 * override, and checks that it is a SoftApConfiguration. It then rebuilds it with SSID,
 * passphrase, security, band, hidden flag and channel bandwidth, taken from the ApSettings
 * argument or the ApConfig argument.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.OplusWifiManager
import android.net.wifi.SoftApConfiguration
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.SdkBaseApplication
import wificompat.CallRecordXmlWriter as ApConfig
import wificompat.WifiNetworkHandle as ApSettings

@RequiresApi(33)
open class WifiManagerCompatVT : WifiManagerCompatV113() {
    override fun isHotspotSupported(): Boolean
        {
            return try {
                OplusWifiManager(SdkBaseApplication.appContext).isSoftap6GHzBandSupported
            } catch (e: Throwable) {
                LogUtils.e(TAG16, "isSoftAp6GHzSupport e:$e")
                false
            }
        }

    override fun isWifiSupported(): Boolean
        {
            return try {
                val result = OplusWifiManager(SdkBaseApplication.appContext).isSoftap5GSupported
                LogUtils.i(TAG16, "isSoftAp5GHzSupport $result")
                result
            } catch (e: NoSuchMethodError) {
                LogUtils.e(TAG16, "isSoftAp5GHzSupport hide method isSoftAp5GHzSupport")
                true
            }
        }

    @Throws(PrintSdkInfoException::class)
    override fun createSoftAp(settings: ApSettings?, apConfig: ApConfig, flags: Int): Parcelable? {
        // With no current configuration this is null, and createSoftAp returns null without
        // building anything; a Parcelable of another type throws PrintSdkInfoException out of this
        // method.
        var softApConfiguration = parseSoftApConfiguration(getApConfig())
        if (null != softApConfiguration) {
            val ssid: String?
            val password: String?
            val security: Int
            val hidden: Boolean
            // Maps the ApConfig band code to the flag bits below: 1 gives 2 (5 GHz), 2 gives 4 (6
            // GHz), and any other value, such as 0, gives 1 (2.4 GHz).
            val band = when (apConfig.band) {
                1 -> FLAG_BAND_5G
                2 -> FLAG_BAND_6G
                else -> FLAG_BAND_2G
            }
            if (null == settings) {
                ssid = apConfig.ssid
                password = apConfig.password
                // A 6 GHz band forces WPA3 SAE; otherwise a max channel bandwidth of 6 selects
                // WPA3 SAE transition mode, and everything else selects WPA2 PSK.
                security = if (band == FLAG_BAND_6G) {
                    SoftApConfiguration.SECURITY_TYPE_WPA3_SAE
                } else if (apConfig.maxChannelBandwidth == 6) {
                    SoftApConfiguration.SECURITY_TYPE_WPA3_SAE_TRANSITION
                } else {
                    SoftApConfiguration.SECURITY_TYPE_WPA2_PSK
                }
                hidden = apConfig.isWifi6Enabled
            } else {
                ssid = settings.ssid
                password = settings.password
                security = settings.security
                hidden = settings.isHidden
            }
            val builder = SoftApConfigBuilder(softApConfiguration)
            builder.setPassphrase(password, security).setSsid(ssid).setBand(band).setHidden(hidden)
            builder.setWifi6Enabled(hidden && apConfig.maxChannelBandwidth == 6)
            LogUtils.i(TAG16, "updateWifiApConfiguration wifi6Enabled:${apConfig.isWifi6Enabled}, " +
                    "maxChannelBandwidth:${apConfig.maxChannelBandwidth}")
            builder.setMaxChannelBandwidth(apConfig.maxChannelBandwidth)
            LogUtils.i(TAG16, "updateWifiApConfiguration setMaxChannelBandwidth: ${apConfig.maxChannelBandwidth}")
            softApConfiguration = builder.build()
        }
        return softApConfiguration
    }

    @Throws(PrintSdkInfoException::class)
    private fun parseSoftApConfiguration(wifiConfig: Parcelable?): SoftApConfiguration? {
        if(null == wifiConfig) { return null }
        return if(wifiConfig is SoftApConfiguration) {
            wifiConfig
        } else {
            throw PrintSdkInfoException("wifi config must is SoftApConfiguration in Android R. " +
                    "wifiConfig:$wifiConfig")
        }
    }

    companion object {
        const val TAG16 = "WifiManagerCompatVT"

        /**
         * Single-bit band flags, so 2.4, 5 and 6 GHz are 1, 2 and 4 and can be combined.
         */
        const val FLAG_BAND_2G = 1
        const val FLAG_BAND_5G = 1 shl 1
        const val FLAG_BAND_6G = 1 shl 2
    }
}
