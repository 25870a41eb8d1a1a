/*
 * Wraps WifiManager for station Wi-Fi and soft-AP (hotspot) work. It calls public methods directly
 * and reaches hidden WifiManager methods, plus the WifiConfiguration fields apBand and apChannel,
 * through ReflectUtils. Parcelable arguments are turned back into WifiConfiguration by
 * toWifiConfiguration, which throws for any other type. startTethering fetches the current AP
 * configuration with getApConfig, overwrites SSID, key and security bits, sets band and channel
 * through updateApBandAndChannel, and stores it with enableNetwork. getNetwork goes the other way,
 * reducing a configuration to a SimpleWifiConfig. Many reflective calls catch exceptions, log them
 * and return a fallback such as false, null, 0 or 14.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.compat.os.ServiceManagerCompat
import com.oplus.compat.net.wifi.WifiManagerNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplusx.sysapi.utils.exception.UnSupportedOsVersionException
import wificompat.CallRecordXmlWriter as ApConfig
import wificompat.WifiNetworkHandle as SimpleWifiConfig
import wificompat.WifiCallback as WifiActionListener

open class WifiManagerCompatVL : IWifiManagerCompat {
    companion object {
        const val TAG = "WifiManagerCompatVL"
        const val SET_WIFI_AP_ENABLED_METHOD = "setWifiApEnabled"
        const val WIFI_MANAGER_CLASS = "android.net.wifi.WifiManager"
        const val OPLUS_WIFI_MANAGER_INTERFACE = "android.net.wifi.IOplusWifiManager"

        /**
         * Transaction code of the soft AP 5GHz query on [OPLUS_WIFI_MANAGER_INTERFACE].
         */
        const val SOFT_AP_5G_TRANSACTION_CODE = 10046

        /**
         * Band codes written into the hidden apBand field and returned by addNetwork; getApBand
         * also yields 0 when the field cannot be read, so a failed read counts as 2GHz.
         */
        const val BAND_2G = 0

        const val BAND_5G = 1

        /**
         * Security codes carried in SimpleWifiConfig.security. WPA uses the bare literal 1, and
         * any code other than 1, 2 or 3 (including the -1 produced by getNetwork) is treated as
         * open when a configuration is rebuilt.
         */
        const val SECURITY_WPA2 = 2

        const val SECURITY_WPA3 = 3

        const val SECURITY_OPEN = 0
    }

    /**
     * Resolved on first access, but the wifiManager initializer below reads it during
     * construction, so the application context must already be set when an instance is created.
     */
    val contextLazy: Context by lazy { SdkCompatO2OSApplication.appContext }

    @SuppressLint("WifiManagerLeak")
    val wifiManager: WifiManager = contextLazy.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Null gives null, a WifiConfiguration is returned as the same object (a cast), and any other
     * Parcelable throws PrintSdkInfoException. Callers that wrap this in a catch of
     * java.lang.Exception turn that throw into their own fallback.
     */
    @Throws(PrintSdkInfoException::class)
    fun toWifiConfiguration(wifiConfig: Parcelable?): WifiConfiguration? {
        if (wifiConfig == null) {
            return null
        } else if (wifiConfig is WifiConfiguration) {
            return wifiConfig as WifiConfiguration
        } else {
            throw PrintSdkInfoException("wifiConfig must instance of WifiConfiguration:$wifiConfig")
        }
    }

    /**
     * Reports the hidden isDualBandSupported result via reflection, except on one hard-coded
     * device model where it is forced to true. A non-Boolean result or any exception yields false.
     */
    override fun isApEnabled(): Boolean {
        if ("SM-G9500" == Build.MODEL) {
            LogUtils.d(TAG, "isDualBandSupported model is SM-G9500, force return true")
            return true
        }
        return try {
            ReflectUtils.invokeMethod(wifiManager, WIFI_MANAGER_CLASS, "isDualBandSupported") as? Boolean
                ?: false
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "isDualBandSupported exception:$e")
            false
        }
    }

    override fun setWifiEnabled(isEnabled: Boolean) {
        wifiManager.isWifiEnabled = isEnabled
    }

    /**
     * Logs and returns false unconditionally here.
     */
    override fun isHotspotSupported(): Boolean {
        LogUtils.d(
            TAG,
            "isSoftAp6GHzSupport return false, 6G SoftAp is support greater then Android T"
        )
        return false
    }

    /**
     * Returns the constant -1 rather than querying WifiManager.
     */
    override fun getWifiState(): Int {
        return -1
    }

    override fun isWifiEnabled(): Boolean {
        // The && short-circuits, so is5GHzBandSupported is read only when the dual-band check
        // passed. The result is true only when both are true.
        val is5GSupported = isApEnabled() && wifiManager.is5GHzBandSupported
        LogUtils.d(TAG, "is5GSupported:$is5GSupported")
        return is5GSupported
    }

    /**
     * Starts from isWifiEnabled and, only if that is true on a device with the vendor Wi-Fi
     * service, asks the Wi-Fi binder directly with a raw transaction. A non-null reply string then
     * replaces the earlier value via parseBoolean ("true" in any case gives true, any other text
     * false). A null string or any exception keeps the value from isWifiEnabled.
     */
    override fun isWifiSupported(): Boolean {
        var supported = isWifiEnabled()
        if (supported && DeviceUtils.supportsOplusWifiService()) {
            var client: Parcel? = null
            var reply: Parcel? = null
            try {
                val binder = ServiceManagerCompat.getInstance().getService(Context.WIFI_SERVICE)
                var result: String? = null
                client = Parcel.obtain()
                reply = Parcel.obtain()
                // The interface token goes in first so the receiving side can check which
                // interface the transaction is meant for.
                client.writeInterfaceToken(OPLUS_WIFI_MANAGER_INTERFACE)
                if (binder != null) {
                    binder.transact(SOFT_AP_5G_TRANSACTION_CODE, client, reply, 0)
                }
                // Rethrows an exception written by the remote side before the result is read. That
                // throw lands in the catch below and leaves supported unchanged.
                reply.readException()
                result = reply.readString()
                if (result != null) {
                    supported = java.lang.Boolean.parseBoolean(result)
                    LogUtils.d(
                        TAG,
                        "isSoftAp5GHzSupport: result=$supported"
                    )
                } else {
                    LogUtils.d(
                        TAG,
                        "isSoftAp5GHzSupport: resultString is null"
                    )
                }
            } catch (ex: Exception) {
                LogUtils.w(
                    TAG,
                    "isSoftAp5GHzSupport: err=" + ex.message
                )
            } finally {
                // Both parcels are null-checked because getService may throw before either is
                // obtained.
                client?.recycle()
                reply?.recycle()
            }
        }
        return supported
    }

    /**
     * Logs and returns false unconditionally here.
     */
    override fun isConnected(): Boolean {
        LogUtils.d(TAG, "is6GHzBandSupported return false, 6G is support greater then Android R")
        return false
    }

    /**
     * Forgets saved networks by SSID, despite the name. Every configured network that matches is
     * passed to WifiManagerNative.forget, so the listener may be called once per match, or never
     * when nothing matches. Any exception from the lookup or the forget calls is logged and
     * swallowed.
     */
    @SuppressLint("MissingPermission")
    open override fun registerListener(
        ssid: String?,
        listener: WifiActionListener?
    ) {
        // Both null and "" return here, so the comparison below never sees a null ssid.
        if (TextUtils.isEmpty(ssid)) {
            LogUtils.d(TAG, "forget, ssid is empty!")
            return
        }
        try {
            val configurations: List<WifiConfiguration> = wifiManager.configuredNetworks
            for (wifiConfiguration in configurations) {
                // The saved SSID must equal the given name, either as given or wrapped in quotes.
                // Each match gets its own adapter.
                if (wifiConfiguration.SSID == ssid || wifiConfiguration.SSID == "\"$ssid\"") {
                    val compatListener: WifiManagerNative.ActionListenerNative = ForgetListenerAdapter(listener)
                    WifiManagerNative.forget(wifiManager, wifiConfiguration.networkId, compatListener)
                }
            }
        } catch (e: java.lang.Exception) {
            LogUtils.w(
                TAG,
                "forget exception. version:" + Build.VERSION.SDK_INT + ", e:" + e
            )
        }
    }

    /**
     * Checks the soft AP state: enabled, or also enabling when [isAutoJoin] is true.
     */
    override fun setAutoJoin(isAutoJoin: Boolean): Boolean {
        // getApState returns 14 when reflection fails, so a failure reads as not enabled in both
        // modes. For example, state 12 gives true only when isAutoJoin is true.
        val state = getApState()
        // 13: AP enabled, 12: AP enabling
        return if (isAutoJoin) state == 13 || state == 12 else state == 13
    }

    /**
     * Checks station Wi-Fi state, not the hotspot, and changes nothing. With isEnabled true it
     * accepts ENABLED or ENABLING, otherwise only ENABLED. A throwing wifiState read is logged and
     * gives false.
     */
    override fun setHotspotEnabled(isEnabled: Boolean): Boolean {
        val stateResult = runCatching { wifiManager.wifiState }
        stateResult.exceptionOrNull()?.let { LogUtils.w(TAG, "isWifiEnabled error:$it") }
        val wifiState = stateResult.getOrNull() ?: return false
        return if (isEnabled) wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING else wifiState == WifiManager.WIFI_STATE_ENABLED
    }

    /**
     * Returns false unconditionally here.
     */
    override fun isHotspotEnabled(): Boolean {
        return false
    }

    /**
     * Reduces a WifiConfiguration to a SimpleWifiConfig. Security comes from the first
     * key-management bit found, checked in the order 1, 4, 6, mapped to 1, SECURITY_WPA2 and
     * SECURITY_WPA3, with -1 when none is set; for example, bits 1 and 4 both set give 1. The band
     * comes from addNetwork. Any exception, including the type check in toWifiConfiguration, makes
     * the result null.
     */
    override fun getNetwork(wifiConfig: Parcelable?): SimpleWifiConfig? {
        var config: SimpleWifiConfig? = null
        try {
            val configuration = toWifiConfiguration(wifiConfig)
            if (configuration != null) {
                var security = -1
                if (configuration.allowedKeyManagement[1]) {
                    security = 1
                } else if (configuration.allowedKeyManagement[4]) {
                    security = SECURITY_WPA2
                } else if (configuration.allowedKeyManagement[6]) {
                    security = SECURITY_WPA3
                }
                val wifiApBand = addNetwork(configuration)
                config = SimpleWifiConfig(
                    configuration.SSID, configuration.preSharedKey,
                    wifiApBand, security
                )
            }
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "getSimpleWifiApConfiguration exception:$e")
        }
        return config
    }

    /**
     * Without ACCESS_FINE_LOCATION this returns null instead of calling configuredNetworks.
     */
    @Throws(UnSupportedApiVersionException::class)
    override fun getConfiguredNetworks2(): List<WifiConfiguration>? {
        return if (ContextCompat.checkSelfPermission(
                contextLazy,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            wifiManager.configuredNetworks
        } else {
            null
        }
    }

    /**
     * Any exception from reading connectionInfo is logged and turned into null.
     */
    override fun getConnectionInfo(): WifiInfo? {
        LogUtils.d(TAG, "getWifiInfo")
        return try {
            wifiManager.connectionInfo
        } catch (e: Exception) {
            LogUtils.e(TAG, "getWifiInfo " + e.message)
            null
        }
    }

    /**
     * Connects the station to the given network, despite the name. It uses the passed-in
     * wifiManager rather than the field. An existing networkId is reused; when config is null or
     * its id is -1, the network is added first. enableNetwork with true then attempts to connect
     * to it.
     */
    @Throws(UnSupportedApiVersionException::class, UnSupportedOsVersionException::class)
    override fun startSoftAp(
        wifiManager: WifiManager,
        config: WifiConfiguration?,
        listener: WifiActionListener?
    ) {
        LogUtils.d(TAG, "connect")
        var netId = config?.networkId ?: -1
        if (netId == -1) {
            netId = wifiManager.addNetwork(config)
        }
        wifiManager.enableNetwork(netId, true)
    }

    /**
     * Builds a soft-AP configuration by editing the current one from getApConfig in place and
     * returning it. Nothing is stored back to the system, and the result is null when no current
     * configuration is available. Without simpleWifiConfig, the SSID and password come from
     * apConfig, with key bit 4 or 1 chosen by isWpa2PskPreferred. Otherwise SSID, password and
     * security come from simpleWifiConfig. Both paths take the band from apConfig and pass
     * maxScbNum as the channel.
     */
    @Throws(PrintSdkInfoException::class)
    override fun createSoftAp(
        simpleWifiConfig: SimpleWifiConfig?,
        apConfig: ApConfig,
        maxScbNum: Int
    ): Parcelable? {
        val updatedWifiApConfig: WifiConfiguration? = toWifiConfiguration(getApConfig())
        if (updatedWifiApConfig != null) {
            // An alias of the same object, not a copy, so edits through either name affect the
            // returned configuration.
            val newWifiApConfig = updatedWifiApConfig
            if (simpleWifiConfig == null) {
                // Clearing first leaves only the bits set below.
                resetWifiConfiguration(updatedWifiApConfig)
                updatedWifiApConfig.allowedAuthAlgorithms.set(0)
                if (DeviceUtils.isWpa2PskPreferred()) {
                    updatedWifiApConfig.allowedKeyManagement.set(4)
                } else {
                    updatedWifiApConfig.allowedKeyManagement.set(1)
                }
                updatedWifiApConfig.SSID = apConfig.ssid
                updatedWifiApConfig.preSharedKey = apConfig.password
                updateApBandAndChannel(
                    updatedWifiApConfig,
                    apConfig.band,
                    maxScbNum
                )
            } else {
                // SSID and key may be set before the reset because resetWifiConfiguration clears
                // only the BitSets.
                updatedWifiApConfig.SSID = simpleWifiConfig.ssid
                updatedWifiApConfig.preSharedKey = simpleWifiConfig.password
                resetWifiConfiguration(updatedWifiApConfig)
                // Code 1 sets auth-algorithm bit 0 and key bit 1, code 2 sets key bit 4, code 3
                // sets key bit 6, and any other code sets key bit 0.
                when (simpleWifiConfig.security) {
                    1 -> {
                        // WPA
                        newWifiApConfig.allowedAuthAlgorithms.set(0)
                        newWifiApConfig.allowedKeyManagement.set(1)
                    }
                    SECURITY_WPA2 -> {
                        // WPA2
                        newWifiApConfig.allowedKeyManagement.set(4)
                    }
                    SECURITY_WPA3 -> {
                        // WPA3
                        newWifiApConfig.allowedKeyManagement.set(6)
                    }
                    else -> {
                        // OPEN
                        newWifiApConfig.allowedKeyManagement.set(0)
                    }
                }
                updateApBandAndChannel(
                    newWifiApConfig,
                    apConfig.band,
                    maxScbNum
                )
            }
        }
        return updatedWifiApConfig
    }

    /**
     * Reads the AP configuration through the hidden getWifiApConfiguration. A result of any other
     * type, or an exception, gives null.
     */
    override fun getApConfig(): Parcelable? {
        var config: Parcelable? = null
        try {
            config = ReflectUtils.invokeMethod(
                wifiManager,
                WIFI_MANAGER_CLASS,
                "getWifiApConfiguration"
            ) as? WifiConfiguration
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "getWifiApConfiguration exception:$e")
        }
        return config
    }

    /**
     * A non-Int result or any exception gives 14.
     */
    override fun getApState(): Int {
        // 14: AP failed
        return try {
            ReflectUtils.invokeMethod(
                wifiManager,
                WIFI_MANAGER_CLASS,
                "getWifiApState"
            ) as? Int
                ?: 14
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "getWifiApState exception:$e")
            14
        }
    }

    /**
     * Unlike updateApBandAndChannel, an unknown band falls back to BAND_2G, and the channel is
     * always reset to the apChannel default of a fresh WifiConfiguration. The type check runs
     * outside the try, so a wrong Parcelable throws out of this method.
     */
    @Throws(PrintSdkInfoException::class)
    fun setApBand(config: Parcelable?, band: Int) {
        val wifiConfig = toWifiConfiguration(config)
        if (wifiConfig != null) {
            try {
                when (band) {
                    BAND_5G -> setConfigBand(wifiConfig, BAND_5G)
                    BAND_2G -> setConfigBand(wifiConfig, BAND_2G)
                    else -> setConfigBand(wifiConfig, BAND_2G)
                }
                setConfigChannel(wifiConfig, getApChannel(WifiConfiguration()))
            } catch (e: java.lang.Exception) {
                LogUtils.w(TAG, "setApBand exception:$e")
            }
        }
    }

    /**
     * Clears only the five BitSets; SSID, preSharedKey, apBand and apChannel keep their values.
     */
    fun resetWifiConfiguration(config: WifiConfiguration) {
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
    }

    override fun connect(
        wifiConfig: Parcelable?,
        enable: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean {
        val config = toWifiConfiguration(wifiConfig)
        // The primitive boolean type is given so reflection matches the
        // setWifiApEnabled(WifiConfiguration, boolean) signature rather than one taking
        // java.lang.Boolean.
        val parameterTypes = arrayOf<Class<*>>(
            WifiConfiguration::class.java,
            Boolean::class.javaPrimitiveType!!
        )
        val result = ReflectUtils.invokeMethod(
            wifiManager,
            WifiManager::class.java,
            SET_WIFI_AP_ENABLED_METHOD,
            parameterTypes,
            arrayOf(config, enable)
        )
        LogUtils.d(TAG, "setWifiApEnable result:$result")
        // Any non-Boolean result, including null, counts as failure.
        return result as? Boolean ?: false
    }

    /**
     * Stores the AP configuration through the hidden setWifiApConfiguration, despite the name. It
     * returns true only when that call returns Boolean true. Exceptions from the reflective call
     * are logged and give false, while the type check before the try throws out.
     */
    @Throws(PrintSdkInfoException::class)
    override fun enableNetwork(config: Parcelable?): Boolean {
        val wifiConfig = toWifiConfiguration(config)
        var result = false
        try {
            val c = ReflectUtils.invokeMethod(
                wifiManager,
                WIFI_MANAGER_CLASS,
                "setWifiApConfiguration",
                arrayOf(WifiConfiguration::class.java),
                arrayOf(wifiConfig)
            )
            result = (c as? Boolean ?: false)
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "setWifiApConfiguration exception:$e")
        }
        return result
    }

    /**
     * Returns without doing anything when simpleWifiConfig is null or no current AP configuration
     * exists. Otherwise it edits the current configuration with the same security mapping as
     * createSoftAp, using is5G as the band and maxScbNum as the channel. It then stores the result
     * with enableNetwork.
     */
    @Throws(PrintSdkInfoException::class)
    override fun startTethering(
        simpleWifiConfig: SimpleWifiConfig?,
        is5G: Int,
        maxScbNum: Int
    ) {
        if (simpleWifiConfig == null) {
            LogUtils.w(TAG, "restoreWifiApConfiguration, simpleWifiConfig is null")
            return
        }
        val wifiConfig: Parcelable? = getApConfig()
        val updatedWifiApConfig = toWifiConfiguration(wifiConfig)
        if (updatedWifiApConfig != null) {
            val newWifiApConfig = updatedWifiApConfig
            updatedWifiApConfig.SSID = simpleWifiConfig.ssid
            updatedWifiApConfig.preSharedKey = simpleWifiConfig.password
            resetWifiConfiguration(updatedWifiApConfig)
            when (simpleWifiConfig.security) {
                1 -> {
                    // WPA
                    newWifiApConfig.allowedAuthAlgorithms.set(0)
                    newWifiApConfig.allowedKeyManagement.set(1)
                }
                SECURITY_WPA2 -> {
                    // WPA2
                    newWifiApConfig.allowedKeyManagement.set(4)
                }
                SECURITY_WPA3 -> {
                    // WPA3
                    newWifiApConfig.allowedKeyManagement.set(6)
                }
                else -> {
                    // OPEN
                    newWifiApConfig.allowedKeyManagement.set(0)
                }
            }
            updateApBandAndChannel(
                newWifiApConfig,
                is5G,
                maxScbNum
            )
            enableNetwork(newWifiApConfig)
        } else {
            LogUtils.w(TAG, "restoreWifiApConfiguration, updatedWifiApConfig is null")
        }
    }

    /**
     * Does nothing unless DeviceUtils.supportsApBandConfig is true. An unknown band is only
     * logged, leaving apBand as it was, while the channel is still written. A channel above 0 is
     * used as given; 0 or below is replaced by the apChannel default of a fresh WifiConfiguration.
     * Exceptions from the reflective setters are logged.
     */
    fun updateApBandAndChannel(
        wifiConfig: WifiConfiguration,
        band: Int,
        channel: Int
    ) {
        if (!DeviceUtils.supportsApBandConfig()) {
            return
        }
        try {
            when (band) {
                BAND_5G -> setConfigBand(wifiConfig, BAND_5G)
                BAND_2G -> setConfigBand(wifiConfig, BAND_2G)
                else -> LogUtils.w(TAG, "updateApBandAndApChannel, ap band error:$band")
            }
            if (channel > 0) {
                setConfigChannel(wifiConfig, channel)
            } else {
                setConfigChannel(wifiConfig, getApChannel(WifiConfiguration()))
            }
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "updateApBandAndApChannel exception:$e")
        }
    }

    /**
     * Returns [BAND_5G] when the configuration's AP band is 5GHz, otherwise [BAND_2G].
     */
    override fun addNetwork(wifiConfig: Parcelable?): Int {
        // Any band other than BAND_5G, and any failure, gives BAND_2G; for example, apBand 1 gives
        // 1, and apBand 2 gives 0.
        var apBand = BAND_2G
        try {
            val config = toWifiConfiguration(wifiConfig)
            if (config != null) {
                val band = getApBand(config)
                if (band == BAND_5G) {
                    apBand = BAND_5G
                }
            }
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "getCompatApBand exception:$e")
        }
        return apBand
    }

    /**
     * Reads the hidden apBand field. A missing field, a non-Int value or an exception gives 0.
     */
    fun getApBand(config: WifiConfiguration): Int {
        var band = 0
        try {
            band = ReflectUtils.getFieldValue(config, "android.net.wifi.WifiConfiguration", "apBand") as? Int ?: 0
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "getApBand exception:$e")
        }
        return band
    }

    /**
     * Reads the hidden apChannel field. A missing field, a non-Int value or an exception gives 0,
     * which updateApBandAndChannel then writes as the channel.
     */
    fun getApChannel(config: WifiConfiguration): Int {
        var channel = 0
        try {
            channel = ReflectUtils.getFieldValue(config, "android.net.wifi.WifiConfiguration", "apChannel") as? Int ?: 0
        } catch (e: java.lang.Exception) {
            LogUtils.w(TAG, "getApChannel exception:$e")
        }
        return channel
    }

    /**
     * No catch here; callers such as setApBand and updateApBandAndChannel wrap these setters in
     * their own try blocks.
     */
    fun setConfigChannel(config: WifiConfiguration, channel: Int) {
        ReflectUtils.setFieldValue(config, "android.net.wifi.WifiConfiguration", "apChannel", channel)
    }

    fun setConfigBand(config: WifiConfiguration, band: Int) {
        ReflectUtils.setFieldValue(config, "android.net.wifi.WifiConfiguration", "apBand", band)
    }

    /**
     * Forwards forget results to the wrapped listener; with a null listener both callbacks are
     * dropped.
     */
    private class ForgetListenerAdapter(private val listener: WifiActionListener?) :
        WifiManagerNative.ActionListenerNative {
        override fun onSuccess() {
            listener?.onSuccess()
        }

        override fun onFailure(reason: Int) {
            listener?.onFailure(reason)
        }
    }
}
