/*
 * Implements Wi-Fi and hotspot control for 11.3 devices, mostly through WifiManagerNative, using
 * the inherited wifiManager and context. Hotspot configuration is handled as SoftApConfiguration.
 * The private converter accepts only that type and throws PrintSdkInfoException for anything else,
 * which the public methods either propagate or catch and turn into a default. Turning the hotspot
 * on or off first writes the global backup_restore_hotspot setting, then starts or stops tethering
 * through ConnectivityManagerCompat.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat
import com.oplus.compat.net.wifi.WifiManagerNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException

open class WifiManagerOSCompatV113 : WifiManagerOSCompatVR() {

    // ------------------------------ method ------------------------------
    override fun setWifiEnabled(enabled: Boolean) {
        // Failures are only logged, so the caller cannot tell whether the Wi-Fi state changed.
        try {
            WifiManagerNative.setWifiEnabled(enabled)
        } catch (e: Exception) {
            Logger.error(TAG, "setWifiEnabled, exception:$e")
        }
    }

    override fun setWifiApEnable(config: Parcelable?,
                                 enable: Boolean, callback: ConnectivityManagerCompat.ApStateCallback?): Boolean {
        return try {
            // The return value only reflects the configuration write. It stays false when
            // disabling, or when applying the config throws, even if tethering is requested
            // afterwards.
            var result = false
            if (enable) {
                try {
                    // A config that is not a SoftApConfiguration throws PrintSdkInfoException
                    // here. The inner catch logs it, and tethering is still started below.
                    result = setWifiApConfiguration(config)
                } catch (e2: Exception) {
                    Logger.error(TAG, "setWifiApConfiguration exception:$e2")
                }
            }
            if (enable) {
                // The setting is written before tethering is requested, on both the enable and
                // disable paths.
                enableBackupHotspotFlag()
                ConnectivityManagerCompat.instance.startTethering(ConnectivityManager.TYPE_MOBILE, false, callback)
            } else {
                disableBackupHotspotFlag()
                ConnectivityManagerCompat.instance.stopTethering(ConnectivityManager.TYPE_MOBILE)
            }
            result
        } catch (e: Exception) {
            Logger.error(TAG, "setWifiApEnable exception:$e")
            false
        }
    }

    override fun isWifiApEnabled(isOpen: Boolean): Boolean {
        // Example: a failed state read yields 14, so both modes return false. 12 counts as enabled
        // only when isOpen is true, while 13 counts in both modes.
        val state = wifiApState
        return if (isOpen) { // open state is enabling or running.
            state == 13 || state == 12
        } else {
            state == 13
        }
    }

    override fun getWifiApConfiguration(): Parcelable? {
        var result: Parcelable? = null
        try {
            // A thrown exception leaves the result null.
            result = WifiManagerNative.getSoftApConfiguration()
        } catch (e: Exception) {
            Logger.error(TAG, "getWifiApConfiguration exception:$e")
        }
        return result
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApConfiguration(config: Parcelable?): Boolean {
        // This conversion sits outside the try, so its PrintSdkInfoException propagates as is. A
        // null config passes through to the native call as null.
        val softApConfiguration = toSoftApConfiguration(config)
        return try {
            WifiManagerNative.setSoftApConfiguration(softApConfiguration)
        } catch (e: Exception) {
            // Native exceptions are wrapped, so callers only ever see PrintSdkInfoException from
            // this method.
            throw PrintSdkInfoException(e)
        }
    }

    override val wifiApState: Int
        get() {
            var state: Int
            state = try {
                WifiManagerNative.getWifiApState(wifiManager)
            } catch (e: Exception) {
                Logger.error(TAG, "getWifiApState exception:" + e)
                // WIFI_AP_STATE_FAILED
                14
            }
            return state
        }

    override val supportsDualBand: Boolean
        get() = true

    override fun is5GSupported(): Boolean {
        // supportsDualBand is always true in this class, so the result is simply the platform's
        // 5GHz support.
        val result: Boolean = supportsDualBand && wifiManager.is5GHzBandSupported()
        Logger.info(TAG, "is5GSupported:$result")
        return result
    }

    override fun forgetNetwork(ssid: String?, callback: WifiOperationCallback?) {
        // A null or empty ssid returns without invoking the callback.
        if (TextUtils.isEmpty(ssid)) {
            Logger.info(TAG, "forget, ssid is empty!")
            return
        }
        val permissionResult = context.checkPermission(
            Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(), Process.myUid())
        // Without ACCESS_NETWORK_STATE the method also returns without invoking the callback, and
        // the log masks the ssid.
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            Logger.error(TAG, "forget, no permission for ACCESS_NETWORK_STATE. " + Logger.mask(ssid))
            return
        }
        try {
            // Any exception here, including one from reading configuredNetworks, skips the
            // remaining matches and is only logged.
            for (wifiConfiguration in wifiManager.configuredNetworks) {
                // Matches the SSID as given or wrapped in quotes; the callback may fire once per
                // match, or never if none match.
                if (wifiConfiguration.SSID == ssid || wifiConfiguration.SSID == "\"$ssid\"") {
                    WifiManagerNative.forget(wifiManager, wifiConfiguration.networkId,
                        object : WifiManagerNative.ActionListenerNative {
                            override fun onSuccess() {
                                callback?.onSuccess()
                            }

                            override fun onFailure(reason: Int) {
                                callback?.onFailure(reason)
                            }
                        })
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "forget exception. version:" + Build.VERSION.SDK_INT + ", e:" + e)
        }
    }

    override fun isStaApConcurrencySupported2(): Boolean {
        return wifiManager.isStaApConcurrencySupported()
    }

    override fun getCompatApBand(config: Parcelable?): Int {
        return try {
            val softApConfiguration = toSoftApConfiguration(config)
            // getBand is looked up by reflection. A null config makes invoke throw, because
            // getBand is an instance method, and a config of the wrong type throws during
            // conversion. Both cases end in 0.
            val method = SoftApConfiguration::class.java.getMethod("getBand")
            // Only an exact BAND_5GHZ value maps to 1, so a value combining several band bits
            // yields 0.
            val band = method.invoke(softApConfiguration) as Int
            Logger.info(TAG, "getCompatApBand:$band")
            // 1 for a 5GHz band, 0 otherwise
            if (band == SoftApConfiguration.BAND_5GHZ) 1 else 0
        } catch (e: Exception) {
            Logger.error(TAG, "getCompatApBand exception:$e")
            0
        }
    }

    override fun getSimpleWifiApConfiguration(config: Parcelable?): SimpleWifiApConfig? {
        var result: SimpleWifiApConfig? = null
        try {
            val softApConfiguration = toSoftApConfiguration(config)
            // A null config gives a null result, and a wrong type is caught below and also gives
            // null. The band field comes from getCompatApBand, so it is 1 or 0.
            if (null != softApConfiguration) {
                result = SimpleWifiApConfig(softApConfiguration.ssid,
                    softApConfiguration.passphrase,
                    getCompatApBand(softApConfiguration), softApConfiguration.securityType)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getSimpleWifiApConfiguration exception:$e")
        }
        return result
    }

    @Throws(PrintSdkInfoException::class)
    override fun updateWifiApConfiguration(oldWifiApConfig: SimpleWifiApConfig?,
                                           ssid: String?,
                                           md: String?,
                                           band: Int,
                                           securityType: Int): Parcelable? {
        var config: SoftApConfiguration? = null
        // The current AP configuration is the base. If none is read, the method returns null and
        // ignores all arguments. A non-SoftApConfiguration value from the native call would throw
        // PrintSdkInfoException to the caller.
        val softApConfiguration = toSoftApConfiguration(getWifiApConfiguration())
        if (null != softApConfiguration) {
            var tmpSsid = ssid
            var tmpMd = md
            var tmpSecurityType = SoftApConfiguration.SECURITY_TYPE_WPA2_PSK
            // Example: band 1 selects BAND_5GHZ, while 0, 2 or any other value selects BAND_2GHZ.
            val tmpBand = if (band == 1) SoftApConfiguration.BAND_5GHZ
            else SoftApConfiguration.BAND_2GHZ
            // A non-null old config replaces ssid, md and the WPA2_PSK default security type. It
            // never replaces the band, which always comes from the argument.
            if (null != oldWifiApConfig) {
                tmpSsid = oldWifiApConfig.ssid
                tmpMd = oldWifiApConfig.passphrase
                tmpSecurityType = oldWifiApConfig.securityType
            }
            val builder = SoftApConfigBuilder(softApConfiguration)
            builder.setPassphrase(tmpMd, tmpSecurityType).setSsid(tmpSsid).setBand(tmpBand)
            config = builder.build()
        }
        return config
    }

    @Throws(PrintSdkInfoException::class)
    private fun toSoftApConfiguration(config: Parcelable?): SoftApConfiguration? {
        var softApConfiguration: SoftApConfiguration? = null
        // Null maps to null, and a SoftApConfiguration is returned as is. Any other type throws,
        // with the config included in the message.
        if (null != config) {
            softApConfiguration = if (config is SoftApConfiguration) {
                config
            } else {
                throw PrintSdkInfoException("wifi config must is SoftApConfiguration in Android R" +
                    ". wifiConfig:" + config)
            }
        }
        return softApConfiguration
    }

    private fun enableBackupHotspotFlag() {
        // Stores the string "true" in the Global table under this key. disableBackupHotspotFlag
        // writes "false" to the same key.
        SettingsCompat.instance.putValue(SettingsCompat.TableType.Global, SettingsCompat.FieldType.String,
            SETTING_BACKUP_RESTORE_HOTSPOT, "true")
    }

    private fun disableBackupHotspotFlag() {
        SettingsCompat.instance.putValue(SettingsCompat.TableType.Global, SettingsCompat.FieldType.String,
            SETTING_BACKUP_RESTORE_HOTSPOT, "false")
    }

    @Throws(UnSupportedApiVersionException::class)
    override fun connect(
        wifiManager: WifiManager,
        config: WifiConfiguration?,
        callback: WifiOperationCallback?
    ) {
        Logger.info(TAG, "connect")
        // There is no try here, so a failure from the native call reaches the caller. The wrapper
        // lets a null callback pass without error.
        WifiManagerNative.connect(wifiManager, config, WifiActionCallback(callback))
    }

    /**
     * Forwards native action results to an optional WifiOperationCallback, dropping them when the
     * callback is null.
     */
    private class WifiActionCallback constructor(private val callback: WifiOperationCallback?)
        : WifiManagerNative.ActionListenerNative {
        override fun onSuccess() {
            callback?.onSuccess()
        }

        override fun onFailure(reason: Int) {
            callback?.onFailure(reason)
        }
    }

    companion object {
        private const val TAG = "WifiManagerOSCompatV113"
        private const val SETTING_BACKUP_RESTORE_HOTSPOT = "backup_restore_hotspot"
    }
}
