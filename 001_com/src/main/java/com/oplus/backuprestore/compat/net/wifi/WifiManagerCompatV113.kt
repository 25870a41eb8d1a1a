/*
 * Maps the app's hotspot and Wi-Fi operations onto the Android R soft-AP calls of
 * WifiManagerNative and WifiManager. Hotspot data moves in one direction: getApConfig reads the
 * device's current SoftApConfiguration, and parseSoftApConfiguration checks its type.
 * startTethering and createSoftAp then copy it into a SoftApConfigBuilder, replace the SSID,
 * passphrase and band, and build it. enableNetwork writes it back. connect combines that write
 * with starting or stopping tethering through ConnectivityManagerCompat, and records the state in
 * a Global setting. Most failures are logged and turned into null, false, 0 or 14, while
 * parseSoftApConfiguration and enableNetwork throw PrintSdkInfoException instead.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.Manifest
import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat
import com.oplus.compat.net.wifi.WifiManagerNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplusx.sysapi.utils.exception.UnSupportedOsVersionException
import wificompat.BandUtil as BandConverter
import wificompat.CallRecordXmlWriter
import wificompat.WifiNetworkHandle as SimpleWifiConfig
import wificompat.WifiCallback as WifiActionListener

/**
 * [Android R-11.x]-WifiManagerCompat
 *
 * 1. setWifiApConfiguration: Api change to setSoftApConfiguration
 * 2. getWifiApConfiguration: Api change to getSoftApConfiguration
 */
@TargetApi(Build.VERSION_CODES.R)
open class WifiManagerCompatV113 : WifiManagerCompatVR() {
    companion object {

        const val TAG = "WifiManagerCompatV113"

        // Global setting written as "true"/"false" when the hotspot is started or stopped
        const val HOTSPOT_SETTING_KEY: String = "backup_restore_hotspot"
    }

    /**
     * A null input returns null, but any other type throws, so callers can tell "no config" from
     * "wrong kind of config".
     */
    @Throws(PrintSdkInfoException::class)
    private fun parseSoftApConfiguration(wifiConfig: Parcelable?): SoftApConfiguration? {
        var softApConfig: SoftApConfiguration? = null
        if (wifiConfig == null) {
            return softApConfig
        }
        softApConfig = if (wifiConfig is SoftApConfiguration) wifiConfig else null
        if (softApConfig == null) {
            throw PrintSdkInfoException("wifi config must is SoftApConfiguration in Android R. wifiConfig:$wifiConfig")
        }
        return softApConfig
    }

    /**
     * Exceptions are logged and mapped to null, which startTethering and createSoftAp treat as
     * having no config to build on.
     */
    override fun getApConfig(): Parcelable? {
        return try {
            WifiManagerNative.getSoftApConfiguration()
        } catch (e: Exception) {
            LogUtils.w(TAG, "getWifiApConfiguration exception:$e")
            null
        }
    }

    /**
     * The fallback 14 matches neither 12 nor 13, so setAutoJoin returns false whenever the state
     * cannot be read.
     */
    override fun getApState(): Int {
        return try {
            WifiManagerNative.getWifiApState(wifiManager)
        } catch (e: Exception) {
            LogUtils.w(TAG, "getWifiApState exception:$e")
            // WIFI_AP_STATE_FAILED
            14
        }
    }

    override fun isApEnabled(): Boolean {
        // hotspot is always supported on this version
        return true
    }

    /**
     * Uses the current AP config as the base and replaces the passphrase and security type from
     * simpleWifiConfig, the SSID, and the band converted from apBand. The result is only stored
     * through enableNetwork, and tethering itself is started by connect. Any exception, including
     * PrintSdkInfoException from parsing or writing, is logged and swallowed, so the caller gets
     * no failure signal.
     */
    override fun startTethering(simpleWifiConfig: SimpleWifiConfig?, apBand: Int, security: Int) {
        try {
            if (simpleWifiConfig != null) {
                val softApConfig =
                    parseSoftApConfiguration(getApConfig())
                if (softApConfig != null) {
                    LogUtils.d(TAG,
                        "restoreWifiApConfiguration, config:$simpleWifiConfig")
                    val builder =
                        SoftApConfigBuilder(softApConfig)
                    builder.setPassphrase(simpleWifiConfig.password,
                        simpleWifiConfig.security)
                        .setSsid(simpleWifiConfig.ssid)
                    builder.setBand(BandConverter.toSoftApBand(apBand))
                    enableNetwork(builder.build())
                } else {
                    LogUtils.w(TAG,
                        "restoreWifiApConfiguration softApConfig is null")
                }
            } else {
                LogUtils.w(TAG,
                    "restoreWifiApConfiguration simpleWifiConfig is null")
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "restoreWifiApConfiguration exception:$e")
        }
    }

    override fun isWifiEnabled(): Boolean {
        // isApEnabled returns true here, so the result reduces to whether WifiManager reports 5
        // GHz band support.
        val is5GHzBandSupported = isApEnabled() && wifiManager.is5GHzBandSupported
        LogUtils.d(TAG, "is5GSupported:$is5GHzBandSupported")
        return is5GHzBandSupported
    }

    /**
     * Forgets the saved network whose SSID equals the given name, as given or wrapped in quotes.
     * Empty SSID or missing ACCESS_NETWORK_STATE returns without calling the listener.
     */
    override fun registerListener(ssid: String?, listener: WifiActionListener?) {
        if (TextUtils.isEmpty(ssid)) {
            LogUtils.d(TAG, "forget, ssid is empty!")
            return
        }
        // The check runs against contextLazy; without the permission the listener is never called.
        if (ContextCompat.checkSelfPermission(
                contextLazy,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            LogUtils.w(
                TAG,
                "forget, no permission for ACCESS_NETWORK_STATE. " + LogUtils.mask(
                    ssid
                )
            )
            return
        }
        try {
            // Every matching entry is forgotten, so if both the raw and quoted SSID are saved,
            // forget runs twice and the listener can be called once per entry.
            val config = wifiManager.configuredNetworks
            for (configuration in config) {
                // WifiConfiguration.SSID is usually wrapped in double quotes, so the quoted form of
                // the name is compared as well.
                if (configuration.SSID == ssid || configuration.SSID == "\"$ssid\"") {
                    // The native callback forwards to the listener and tolerates a null listener.
                    WifiManagerNative.forget(wifiManager, configuration.networkId,
                        object : WifiManagerNative.ActionListenerNative {
                            override fun onFailure(reason: Int) {
                                listener?.onFailure(reason)
                            }

                            override fun onSuccess() {
                                listener?.onSuccess()
                            }
                        })
                }
            }
        } catch (e: Exception) {
            // Failures such as reading configuredNetworks are only logged, with the SDK version,
            // and the listener is not called.
            LogUtils.w(
                TAG,
                "forget exception. version:" + Build.VERSION.SDK_INT + ", e:" + e
            )
        }
    }

    /**
     * Builds a SimpleWifiConfig from a SoftApConfiguration, with addNetwork supplying its third
     * argument (the compat band, or 0 on failure). A non-SoftApConfiguration input throws inside
     * the try and yields null.
     */
    override fun getNetwork(configuration: Parcelable?): SimpleWifiConfig? {
        var simpleWifiConfig: SimpleWifiConfig? = null
        try {
            val softApConfig =
                parseSoftApConfiguration(configuration)
            if (softApConfig != null) {
                simpleWifiConfig = SimpleWifiConfig(
                    softApConfig.getSsid(), softApConfig.getPassphrase(),
                    addNetwork(softApConfig),
                    softApConfig.getSecurityType()
                )
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "getSimpleWifiApConfiguration exception:$e")
        }
        return simpleWifiConfig
    }

    /**
     * With enable true, the config is written first, but a failed write is only logged and
     * tethering still starts. The returned value reflects only that write. With enable false, the
     * config is ignored and the result is false. If the setting or tethering calls throw, the
     * outer catch returns false.
     */
    override fun connect(
        softApConfig: Parcelable?,
        enable: Boolean,
        pMasterClientCallback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean {
        try {
            var result = false
            try {
                if (enable) {
                    result = enableNetwork(softApConfig)
                }
            } catch (e: Exception) {
                LogUtils.w(TAG, "setWifiApConfiguration exception:$e")
            }
            if (enable) {
                // hotspot is started through connectivity tethering
                enableHotspotBackupFlag()
                ConnectivityManagerCompat.getInstance()
                    .startTetheringWithoutHandler(0, false, pMasterClientCallback)
            } else {
                disableHotspotBackupFlag()
                ConnectivityManagerCompat.getInstance()
                    .stopTethering2(0)
            }
            return result
        } catch (e: Exception) {
            LogUtils.w(TAG, "setWifiApEnable exception:$e")
        }
        return false
    }

    /**
     * Stores the string "true" in the Global table; disableHotspotBackupFlag writes "false" under
     * the same key.
     */
    fun enableHotspotBackupFlag() {
        SettingsCompat.getInstance()
            .putValue(
                SettingsCompat.TableType.Global,
                SettingsCompat.FieldType.String,
                HOTSPOT_SETTING_KEY,
                true.toString()
            )
    }

    fun disableHotspotBackupFlag() {
        SettingsCompat.getInstance()
            .putValue(
                SettingsCompat.TableType.Global,
                SettingsCompat.FieldType.String,
                HOTSPOT_SETTING_KEY,
                false.toString()
            )
    }

    override fun isHotspotEnabled(): Boolean {
        //check if support apSta concurrency!
        return wifiManager.isStaApConcurrencySupported
    }

    /**
     * For example, state 12 returns true when autoJoin is true but false when autoJoin is false;
     * state 13 returns true either way.
     */
    override fun setAutoJoin(autoJoin: Boolean): Boolean {
        val apState = getApState()
        // 13: WIFI_AP_STATE_ENABLED, 12: WIFI_AP_STATE_ENABLING
        return if (autoJoin) apState == 13 || apState == 12 else apState == 13
    }

    /**
     * When simpleWifiConfig is null, the SSID, passphrase and band come from apConfig with
     * security type 1. Otherwise the SSID, passphrase and security type come from
     * simpleWifiConfig, but the band still comes from apConfig.band. Returns null when the
     * current AP config cannot be read.
     */
    @Throws(PrintSdkInfoException::class)
    override fun createSoftAp(
        simpleWifiConfig: SimpleWifiConfig?,
        apConfig: CallRecordXmlWriter,
        apBand: Int
    ): Parcelable? {
        // A null current config makes parseSoftApConfiguration return null, which is returned
        // unchanged; a non-SoftApConfiguration config throws out of this method.
        var softApConfig =
            parseSoftApConfiguration(
                getApConfig()
            )
        if (softApConfig != null) {
            // The band always comes from apConfig.band, converted to the soft-AP form, regardless
            // of which source supplies the SSID.
            val apFreq = BandConverter.toSoftApBand(apConfig.band)
            val ssid: String?
            val passphrase: String?
            val securityType: Int
            if (simpleWifiConfig == null) {
                ssid = apConfig.ssid
                passphrase = apConfig.password
                securityType = 1
            } else {
                ssid = simpleWifiConfig.ssid
                passphrase = simpleWifiConfig.password
                securityType = simpleWifiConfig.security
            }
            val builder =
                SoftApConfigBuilder(softApConfig)
            builder.setPassphrase(passphrase, securityType)
                .setSsid(ssid).setBand(apFreq)
            // The returned value is the newly built configuration, not the one read from the
            // device.
            softApConfig = builder.build()
        }
        return softApConfig
    }

    /**
     * No catch here, so UnSupportedApiVersionException reaches the caller.
     */
    @Throws(UnSupportedApiVersionException::class)
    override fun getConfiguredNetworks2(): List<WifiConfiguration>? =
        WifiManagerNative.getConfiguredNetworks()

    @Throws(UnSupportedApiVersionException::class, UnSupportedOsVersionException::class)
    override fun startSoftAp(
        wifiManager: WifiManager,
        config: WifiConfiguration?,
        listener: WifiActionListener?
    ) {
        LogUtils.d(TAG, "connect")
        // The wifiManager parameter is passed, not the class's own wifiManager, and exceptions
        // from the native call propagate to the caller.
        WifiManagerNative.connect(wifiManager, config, object : WifiManagerNative.ActionListenerNative {
            override fun onFailure(reason: Int) {
                listener?.onFailure(reason)
            }

            override fun onSuccess() {
                listener?.onSuccess()
            }
        })
    }

    /**
     * Reads the band by reflection, casts it to Int and converts it to the compat band, returning
     * 0 on any failure. For example, a null input makes parseSoftApConfiguration return null,
     * invoke on a null receiver throws NullPointerException, and the result is 0.
     */
    override fun addNetwork(softApConfig: Parcelable?): Int {
        val apFreq = try {
            val softApConfiguration = parseSoftApConfiguration(softApConfig)
            val apBand = SoftApConfiguration::class.java.getMethod("getBand")
            val returnValue = apBand.invoke(softApConfiguration)
            val band = returnValue as Int
            LogUtils.d(TAG,
                "getCompatApBand:$band")
            BandConverter.toCompatBand(band)
        } catch (e: Exception) {
            LogUtils.w(TAG, "getCompatApBand exception:$e")
            0
        }
        return apFreq
    }

    @Throws(PrintSdkInfoException::class)
    override fun enableNetwork(softApConfig: Parcelable?): Boolean {
        // Parsing happens outside the try, so a type mismatch escapes as the original
        // PrintSdkInfoException; only failures of setSoftApConfiguration are wrapped in a new one.
        val softApConfiguration =
            parseSoftApConfiguration(
                softApConfig
            )
        try {
            return WifiManagerNative
                .setSoftApConfiguration(softApConfiguration)
        } catch (e: Exception) {
            throw PrintSdkInfoException(e)
        }
    }

    override fun setWifiEnabled(enabled: Boolean) {
        try {
            // Failures are only logged, and with no return value the caller cannot tell whether
            // the change took effect.
            WifiManagerNative.setWifiEnabled(enabled)
        } catch (e: Exception) {
            LogUtils.w(TAG, "setWifiEnabled, exception:$e")
        }
    }
}
