package com.oplus.backuprestore.common.utils

import android.content.res.Resources
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import app.config.AppConfig

/**
 * Platform level, device type and ROM checks. Vendor ROM services are only counted on the vendor
 * ROM; hidden framework API counts when the framework has it.
 */
object DeviceUtils {

    /**
     * System property the vendor ROM fills with its version; isOplusRom reads it through the
     * hidden SystemProperties.get.
     */
    private const val PROP_OPLUS_ROM = "ro.build.version.oplusrom"
    /**
     * Smallest screen width, in dp, from which the device counts as a tablet; exactly 600 counts.
     */
    private const val TABLET_MIN_WIDTH_DP = 600
    /**
     * Index into WifiConfiguration.KeyMgmt.strings that isWpa2PskPreferred compares with the name
     * "WPA2_PSK".
     */
    private const val KEY_MGMT_WPA2_PSK = 4

    @JvmStatic
    fun isAtLeastL() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun isAtLeastM() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun isAtLeastO() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun isAtLeastP() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    @JvmStatic
    fun isAtLeastQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun isAtLeastR() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    @JvmStatic
    fun isAtLeastS() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    @JvmStatic
    fun isAtLeastT() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    @JvmStatic
    fun isAtLeastV() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

    /** Before Q, media is rescanned through the scan-file broadcast. */
    @JvmStatic
    fun isLegacyOs() = !isAtLeastQ()

    /** Scoped storage: Q or later, unless the app still runs with legacy external storage. */
    @JvmStatic
    fun isScopedStorage() = isAtLeastQ() && !Environment.isExternalStorageLegacy()

    /** Storage ids map under /storage/emulated from R on. */
    @JvmStatic
    fun isNewStorageLayout() = isAtLeastR()

    /** The vendor ROM sets its version property; other ROMs leave it empty. */
    @JvmStatic
    fun isOplusRom(): Boolean =
        !(ReflectUtils.invokeMethod(null, "android.os.SystemProperties", "get",
            arrayOf(String::class.java), arrayOf(PROP_OPLUS_ROM)) as? String).isNullOrEmpty()

    @JvmStatic
    fun isOsCompatible() = isOplusRom()

    /**
     * Case is ignored, so any capitalisation of AppConfig.BRAND in Build.BRAND matches.
     */
    @JvmStatic
    fun isOnePlusDevice() = Build.BRAND.equals(AppConfig.BRAND, ignoreCase = true)

    @JvmStatic
    fun isSupportedBrand() = isOnePlusDevice()

    /** Export builds use the HeyTap app market. */
    @JvmStatic
    fun isHeyTap() = AppConfig.FLAVOR.contains(AppConfig.VARIANT_EXPORT, ignoreCase = true)

    /**
     * Reads the system resources, so no context is needed.
     */
    @JvmStatic
    fun isTablet() = Resources.getSystem().configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    @JvmStatic
    fun isPhoneSupported() = !isTablet()

    /** Tablets lay content out without the navigation bar inset. */
    @JvmStatic
    fun ignoreNavigationBarInset() = isTablet()

    @JvmStatic
    fun isConfirmCredentialSupported() = isAtLeastM()

    /** Thermal status is readable from Q on. */
    @JvmStatic
    fun isTempCheckEnabled() = isAtLeastQ()

    @JvmStatic
    fun supportsOplusWifiService() = isOplusRom()

    @JvmStatic
    fun isApStatusListenNeeded() = isOplusRom()

    @JvmStatic
    fun isSmallVersionSupported() = isOplusRom()

    @JvmStatic
    fun shouldUseAppDataService() = isOplusRom()

    /** The session-write add-on comes with the vendor ROM. */
    @JvmStatic
    fun isSupported() = isOplusRom()

    /** The hotspot key management list knows WPA2_PSK. */
    @JvmStatic
    fun isWpa2PskPreferred() = WifiConfiguration.KeyMgmt.strings.getOrNull(KEY_MGMT_WPA2_PSK) == "WPA2_PSK"

    /** The framework's WifiConfiguration still has the hidden apBand field. */
    @JvmStatic
    fun supportsApBandConfig() = hasMember(WifiConfiguration::class.java, "apBand", isField = true)

    /**
     * hasMember checks only members declared on WifiManager itself, so a method inherited from a
     * superclass is not found.
     */
    @JvmStatic
    fun isTetherSoftApStaSupported() = hasMember(WifiManager::class.java, "getTetherSoftApSta", isField = false)

    @JvmStatic
    fun isConnectedStationsSupported() = hasMember(WifiManager::class.java, "getConnectedStations", isField = false)

    /**
     * Declared members include private and hidden ones but not inherited ones. A match is by name
     * only, with any parameter list.
     */
    private fun hasMember(clz: Class<*>, name: String, isField: Boolean): Boolean =
        if (isField) {
            clz.declaredFields.any { it.name == name }
        } else {
            clz.declaredMethods.any { it.name == name }
        }
}
