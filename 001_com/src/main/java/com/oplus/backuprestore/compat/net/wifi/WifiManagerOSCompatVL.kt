/*
 * Implements Wi-Fi and soft-AP compat calls on one WifiManager taken from the application context
 * at construction. It reaches hidden WifiManager methods and the hidden WifiConfiguration fields
 * apBand and apChannel by reflection. Most reflective reads swallow exceptions and fall back to
 * false, 0, null or AP state 14, so callers get a default rather than an error. Backup turns the
 * AP config into a SimpleWifiApConfig; restore (updateWifiApConfiguration) resets the security
 * bitsets, reapplies SSID, key and security, then band and channel.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.compat.utils.util.UnSupportedApiVersionException

/**
 * A class provides the compat api of [WifiManager] method
 *
 */
open class WifiManagerOSCompatVL : WifiManagerOSCompat() {

    companion object {
        private const val TAG: String = "WifiManagerOSCompatVL"
    }

    /**
     * Application context, shared with subclasses through resolveCompat for starting services and
     * brand checks.
     */
    private val mContext: Context

    /**
     * Fetched once in init and reused here by every method except connect, which takes its own
     * WifiManager; subclasses reach it through getWifiManager.
     */
    private val mWifiManager: WifiManager

    init {
        mContext = OSO2OSApplication.getAppContext()
        mWifiManager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    protected fun resolveCompat(): Context = mContext

    protected fun getWifiManager(): WifiManager = mWifiManager

    override fun setWifiEnabled(enable: Boolean) {
        mWifiManager.isWifiEnabled = enable
    }

    /**
     * The flag widens the test: with enable=true, WIFI_STATE_ENABLING also counts, so a radio
     * still turning on returns true; with enable=false only the fully enabled state does.
     */
    override fun isWifiEnabled(enable: Boolean): Boolean {
        val state: Int = mWifiManager.wifiState
        return if (enable) {
            (state == WifiManager.WIFI_STATE_ENABLED) || (state == WifiManager.WIFI_STATE_ENABLING)
        } else {
            state == WifiManager.WIFI_STATE_ENABLED
        }
    }

    /**
     * Calls the hidden setWifiApEnabled(WifiConfiguration, boolean) by reflection, passing a null
     * config through as null. A Parcelable of another type makes toWifiConfiguration throw before
     * the call, and a null or non-Boolean result is reported as false.
     */
    override fun setWifiApEnable(
        wifiConfig: Parcelable?,
        enable: Boolean,
        callback: ConnectivityManagerCompat.ApStateCallback?,
    ): Boolean {
        val compatConfig: WifiConfiguration? = toWifiConfiguration(wifiConfig)
        val result: Any? = ReflectionUtils.invokeMethod(
            mWifiManager,
            WifiManager::class.java,
            "setWifiApEnabled",
            arrayOf(
                WifiConfiguration::class.java,
                Boolean::class.javaPrimitiveType
            ),
            arrayOf(compatConfig, enable)
        )
        Logger.info(TAG, "setWifiApEnable result:$result")
        return result as? Boolean ?: false
    }

    /**
     * The flag decides whether the enabling state counts, as in isWifiEnabled; a failed state read
     * yields 14, so both variants then return false.
     */
    override fun isWifiApEnabled(enable: Boolean): Boolean {
        val state: Int = getWifiApState()
        // 13: ap enabled, 12: ap enabling
        return if (enable) {
            (state == 13) || (state == 12)
        } else {
            state == 13
        }
    }

    /**
     * Gives null both when reflection throws and when the result is not a WifiConfiguration.
     */
    override fun getWifiApConfiguration(): Parcelable? {
        return try {
            ReflectionUtils.invokeMethod(
                mWifiManager, "android.net.wifi.WifiManager", "getWifiApConfiguration"
            ) as? WifiConfiguration
        } catch (e: Exception) {
            Logger.error(TAG, "getWifiApConfiguration exception:$e")
            null
        }
    }

    /**
     * The type check runs outside the try, so a wrong Parcelable type escapes as
     * PrintSdkInfoException, while reflection failures only give false.
     */
    @Throws(PrintSdkInfoException::class)
    override fun setWifiApConfiguration(apConfig: Parcelable?): Boolean {
        val config: WifiConfiguration? = toWifiConfiguration(apConfig)
        return try {
            ReflectionUtils.invokeMethod(
                mWifiManager, "android.net.wifi.WifiManager", "setWifiApConfiguration",
                arrayOf(WifiConfiguration::class.java), arrayOf(config)
            ) as? Boolean ?: false
        } catch (e: Exception) {
            Logger.error(TAG, "setWifiApConfiguration exception:$e")
            false
        }
    }

    /**
     * A thrown exception or a null or non-Int result all collapse to the error state, so callers
     * never see an exception.
     */
    override fun getWifiApState(): Int {
        // 14: ap state error
        return try {
            ReflectionUtils.invokeMethod(
                mWifiManager,
                "android.net.wifi.WifiManager",
                "getWifiApState"
            ) as? Int ?: 14
        } catch (e: Exception) {
            Logger.error(TAG, "getWifiApState exception:$e")
            14
        }
    }

    /**
     * A null result, a non-Boolean result or a thrown exception all count as not supported.
     */
    override fun supportsDualBand(): Boolean {
        return try {
            ReflectionUtils.invokeMethod(
                mWifiManager, "android.net.wifi.WifiManager", "isDualBandSupported"
            ) as? Boolean ?: false
        } catch (e: Exception) {
            Logger.error(TAG, "isDualBandSupported exception:$e")
            false
        }
    }

    /**
     * Both checks must pass; supportsDualBand runs first and short-circuits, so
     * is5GHzBandSupported is read only when dual band is reported.
     */
    override fun is5GSupported(): Boolean {
        val is5GSupported = supportsDualBand() && mWifiManager.is5GHzBandSupported
        Logger.info(TAG, "is5GSupported:$is5GSupported")
        return is5GSupported
    }

    /**
     * Scans every saved network and forgets each match by its networkId. Exceptions while listing
     * or forgetting are only logged and never reach the callback.
     */
    override fun forgetNetwork(ssid: String?, callback: WifiOperationCallback?) {
        if (TextUtils.isEmpty(ssid)) {
            Logger.info(TAG, "forget, ssid is empty!")
            return
        }
        try {
            val configuredNetworks: List<WifiConfiguration> = mWifiManager.configuredNetworks
            for (configuration: WifiConfiguration in configuredNetworks) {
                // Matches the SSID as given or wrapped in quotes; the callback may fire once per
                // match or not at all.
                if (configuration.SSID == ssid || configuration.SSID == "\"$ssid\"") {
                    mWifiManager.forget(configuration.networkId,
                        object : WifiManager.ActionListener {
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

    /**
     * Normalises apBand to 0 or 1: only an exact 1 gives 1, so a null config, a failed read or any
     * other value such as 2 gives 0.
     */
    override fun getCompatApBand(config: Parcelable?): Int {
        return try {
            val wifiConfiguration = toWifiConfiguration(config)
            if (wifiConfiguration != null && getApBand(wifiConfiguration) == 1) 1 else 0
        } catch (e: Exception) {
            Logger.error(TAG, "getCompatApBand exception:$e")
            0
        }
    }

    /**
     * A missing field, a non-Int value or an exception all read as 0.
     */
    private fun getApBand(config: WifiConfiguration): Int {
        return try {
            ReflectionUtils.getFieldValue(config, "android.net.wifi.WifiConfiguration", "apBand") as? Int ?: 0
        } catch (e: Exception) {
            Logger.error(TAG, "getApBand exception:$e")
            0
        }
    }

    /**
     * The key-management bits are tested in the order WPA_PSK, index 4, index 6, so the first set
     * bit wins; with none set, securityType stays -1. The band goes through getCompatApBand, so it
     * is always 0 or 1.
     */
    override fun getSimpleWifiApConfiguration(config: Parcelable?): SimpleWifiApConfig? {
        return try {
            val wifiConfiguration = toWifiConfiguration(config)
            if (wifiConfiguration != null) {
                var securityType = -1
                if (wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK]) {
                    securityType = 1
                } else if (wifiConfiguration.allowedKeyManagement[4]) {
                    // key management 4: WPA2_PSK
                    securityType = 2
                } else if (wifiConfiguration.allowedKeyManagement[6]) {
                    // key management 6: FT_PSK
                    securityType = 3
                }
                val band = getCompatApBand(wifiConfiguration)
                SimpleWifiApConfig(
                    wifiConfiguration.SSID,
                    wifiConfiguration.preSharedKey,
                    band,
                    securityType
                )
            } else null
        } catch (e: Exception) {
            Logger.error(TAG, "getSimpleWifiApConfiguration exception:$e")
            null
        }
    }

    /**
     * Edits the device's current AP config in place and returns that object, or null if none could
     * be read; nothing here writes it back. Without a backup it gets targetSsid, defaultPassword,
     * open auth and a PSK mode picked by isWpa2PskPreferred; with one, the backed-up SSID, key and
     * securityType are reapplied.
     */
    @Throws(PrintSdkInfoException::class)
    override fun updateWifiApConfiguration(
        backupedConfig: SimpleWifiApConfig?, targetSsid: String?,
        defaultPassword: String?, targetBand: Int, targetArea: Int,
    ): Parcelable? {
        val originConfig = toWifiConfiguration(getWifiApConfiguration())
        if (originConfig != null) {
            if (backupedConfig == null) {
                resetConfiguration(originConfig)
                originConfig.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
                if (AppUtil.isWpa2PskPreferred()) {
                    // key management 4: WPA2_PSK
                    originConfig.allowedKeyManagement[4] = true
                } else {
                    originConfig.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] = true
                }
                originConfig.SSID = targetSsid
                originConfig.preSharedKey = defaultPassword
                updateApBandAndChannel(originConfig, targetBand, targetArea)
            } else {
                originConfig.SSID = backupedConfig.ssid
                originConfig.preSharedKey = backupedConfig.preSharedKey
                // Runs after the SSID and key are copied, which is fine because the reset touches
                // only the bitsets.
                resetConfiguration(originConfig)
                // Reverses the mapping in getSimpleWifiApConfiguration: 1 restores WPA_PSK plus
                // open auth, 2 and 3 restore bits 4 and 6, and -1 or any unknown value sets bit 0.
                // Example: a backup with only bit 6 set has securityType 3 and gets bit 6 back.
                when (backupedConfig.securityType) {
                    1 -> {
                        originConfig.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
                        originConfig.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] = true
                    }
                    2 -> originConfig.allowedKeyManagement[4] =
                        true
                    3 -> originConfig.allowedKeyManagement[6] =
                        true
                    else -> originConfig.allowedKeyManagement.set(0)
                }
                updateApBandAndChannel(originConfig, targetBand, targetArea)
            }
        }
        return originConfig
    }

    /**
     * Does nothing unless the device supports AP band config. Bands 0 and 1 are written and any
     * other band is only logged. A positive targetArea becomes apChannel; otherwise the channel is
     * taken from a fresh WifiConfiguration, or 0 if that read fails. If writing the band throws,
     * the channel step is skipped.
     */
    private fun updateApBandAndChannel(
        wifiConfiguration: WifiConfiguration,
        newBand: Int,
        targetArea: Int,
    ) {
        if (AppUtil.supportsApBandConfig()) {
            try {
                when (newBand) {
                    0 -> setApBand(wifiConfiguration, 0)
                    1 -> setApBand(wifiConfiguration, 1)
                    else -> Logger.error(TAG, "updateApBandAndApChannel, ap band error:$newBand")
                }
                if (targetArea > 0) {
                    setApChannel(wifiConfiguration, targetArea)
                } else {
                    val defaultWifiConfig = WifiConfiguration()
                    setApChannel(wifiConfiguration, getApChannel(defaultWifiConfig))
                }
            } catch (e: Exception) {
                Logger.error(TAG, "updateApBandAndApChannel exception:$e")
            }
        }
    }

    /**
     * Does not catch, unlike the getters, so reflection failures reach the try in
     * updateApBandAndChannel.
     */
    private fun setApBand(config: WifiConfiguration, band: Int) {
        ReflectionUtils.setFieldValue(config, "android.net.wifi.WifiConfiguration", "apBand", band)
    }

    /**
     * A missing field, a non-Int value or an exception all read as 0.
     */
    private fun getApChannel(config: WifiConfiguration): Int {
        return try {
            ReflectionUtils.getFieldValue(config, "android.net.wifi.WifiConfiguration", "apChannel") as? Int
                ?: 0
        } catch (e: Exception) {
            Logger.error(TAG, "getApChannel exception:$e")
            0
        }
    }

    private fun setApChannel(config: WifiConfiguration, channel: Int) {
        ReflectionUtils.setFieldValue(config, "android.net.wifi.WifiConfiguration", "apChannel", channel)
    }

    /**
     * Clears every security bitset but leaves SSID, preSharedKey and all other fields unchanged.
     */
    private fun resetConfiguration(wifiConfig: WifiConfiguration) {
        wifiConfig.allowedAuthAlgorithms.clear()
        wifiConfig.allowedGroupCiphers.clear()
        wifiConfig.allowedKeyManagement.clear()
        wifiConfig.allowedPairwiseCiphers.clear()
        wifiConfig.allowedProtocols.clear()
    }

    /**
     * Checks every Parcelable input: null passes through as null, a WifiConfiguration is returned
     * unchanged, and anything else throws.
     */
    @Throws(PrintSdkInfoException::class)
    protected fun toWifiConfiguration(wifiConfig: Parcelable?): WifiConfiguration? {
        if (wifiConfig == null) {
            return null
        }
        if (wifiConfig !is WifiConfiguration) {
            throw PrintSdkInfoException("wifiConfig must instance of WifiConfiguration:$wifiConfig")
        }
        return wifiConfig
    }

    /**
     * A networkId of -1 means the config has no id yet, so it is added first; a null config also
     * takes this path. The resulting id is then enabled with true.
     */
    @Throws(UnSupportedApiVersionException::class)
    override fun connect(
        wifiManager: WifiManager,
        wifiConfig: WifiConfiguration?,
        callback: WifiOperationCallback?,
    ) {
        Logger.info(TAG, "connect")
        var networkId: Int = wifiConfig?.networkId ?: -1
        if (networkId == -1) {
            networkId = wifiManager.addNetwork(wifiConfig)
        }
        wifiManager.enableNetwork(networkId, true)
    }

    /**
     * 该功能不支持
     *
     * @return true 支持，false 则不支持。
     */
    override fun isStaApConcurrencySupported2(): Boolean = false

}
