package com.oplus.backuprestore.compat.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import java.util.Locale

/**
 * 设备类 Compat 类
 */
class DeviceUtilCompat(
    // 代理类实例，用于调用指定设备类
    private val proxy: IDeviceUtilCompat
) : IDeviceUtilCompat {
    companion object {
        private const val TAG = "DeviceUtilCompat"
        private const val O2OS_NAME = "o2os"
        private const val H2OS_NAME = "h2os"
        private const val COLOROS_NAME = "coloros"
        private const val ONEPLUS_BRAND = "oneplus"
        private const val REALME_BRAND = "realme"
        private const val OPPO_BRAND = "oppo"
        private const val TABLET_TYPE = "tablet"
        private const val THIRD_TYPE = "third"

        // 系统名 "o2os"、品牌 "oneplus" 与类型 "pall" 在编译时确定
        private val IS_COLOROS =
            COLOROS_NAME == "o2os".lowercase(Locale.US)
        private val IS_O2OS_OR_H2OS =
            (O2OS_NAME == "o2os".lowercase(Locale.US)) || (H2OS_NAME == "o2os".lowercase(
                Locale.US
            ))
        private val IS_O2OS =
            O2OS_NAME == "o2os".lowercase(Locale.US)
        private val IS_ONEPLUS = ONEPLUS_BRAND == "oneplus".lowercase(Locale.US)
        private val IS_TABLET = TABLET_TYPE == "pall".lowercase(Locale.US)
        /**
         * False here, so isNewDeviceFlow in the proxy always takes the branch that also checks ROM
         * support.
         */
        private val IS_THIRD = THIRD_TYPE == "o2os".lowercase(Locale.US)

        @JvmStatic
        val isColorOs: Boolean
            /**
             * 判断是否为 ColorOS
             */
                get() = IS_COLOROS

        @JvmStatic
        val isO2osOrH2os: Boolean
            /**
             * 判断是否为 O2OS 或 H2OS
             */
                get() = IS_O2OS_OR_H2OS

        @JvmStatic
        val isO2os: Boolean
            /**
             * 判断是否为 O2OS
             */
                get() = IS_O2OS

        @JvmStatic
        val isThird: Boolean
            /**
             * 判断是否为 第三方设备
             */
                get() = IS_THIRD

        @JvmStatic
        val isOnePlus: Boolean
            /**
             * 判断是否为 OnePlus
             */
                get() = IS_ONEPLUS

        /**
         * A tablet-sized screen (smallest width of 600dp or more), where pages lay out for width.
         */
        @JvmStatic
        fun isLargeScreen(): Boolean = com.oplus.backuprestore.common.utils.DeviceUtils.isTablet()

        /** Whether the UI language is Simplified Chinese. */
        @JvmStatic
        fun isSLocale(): Boolean = Locale.getDefault().let { it.language == "zh" && (it.country == "CN" || it.script == "Hans") }

        @JvmStatic
        val isTablet: Boolean
            /**
             * 判断是否为 TABLET 设备
             */
                get() = IS_TABLET

        private const val REGION_CN = "CN"
        private const val REGION_RU = "RU"

        /**
         * Builds for the vendor's own phones check the NFC hardware before listing it as not transferable.
         */
        @JvmStatic
        fun isNfcCheckRequired(): Boolean = !isThird

        /**
         * 获取实例
         * @return [DeviceUtilCompat] 实例
         */
        @JvmStatic
        fun getInstance(): DeviceUtilCompat = InstanceHolder.compat
        /**
         * OTA_VERSION_PROPERTY and PRODUCT_NAME_PROPERTY are not read anywhere in this class.
         */
        private const val OTA_VERSION_PROPERTY = "ro.build.version.ota"
        private const val OPPO_MARKET_NAME_PROPERTY = "ro.oppo.market.name"
        private const val VENDOR_MARKET_NAME_PROPERTY = "ro.vendor.oplus.market.name"
        private const val PRODUCT_NAME_PROPERTY = "ro.product.name"

        /**
         * 获取设备名
         *
         * @param context 上下文
         * @return 设备名
         */
        @JvmStatic
        fun getDeviceName(context: Context): String {
            var deviceName = ""
            // Any exception, including a reflection failure in getInstance(), lands in onFailure
            // and falls back to Build.MODEL.
            runCatching {
                // Settings.Global.getString can return null; assigning it to the non-null
                // deviceName throws, which is caught below and replaced with Build.MODEL.
                if (getInstance().isNewDeviceFlow) {
                    // 从 settings 中获取设备名
                    deviceName = Settings.Global.getString(
                        context.contentResolver,
                        "device_name"
                    )
                } else {
                    // Lookup order: vendor market name, then the oppo market name, then
                    // Build.MODEL as that property's default.
                    deviceName = SystemPropertiesCompat.getInstance().getString(VENDOR_MARKET_NAME_PROPERTY, "")
                    if (deviceName.isEmpty()) {
                        deviceName = SystemPropertiesCompat.getInstance().getString(
                            OPPO_MARKET_NAME_PROPERTY,
                            Build.MODEL
                        )
                    }
                }
            }
                .onFailure {
                    LogUtils.w(TAG, "getDeviceName err $it")
                    deviceName = Build.MODEL
                }
            return deviceName
        }

        /**
         * 静态内部类，提供线程安全的外部实例
         */
        private object InstanceHolder {
            // object 的初始化由 Kotlin 保证线程安全
            val proxy = ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.utils.DeviceUtilCompatProxy"
            ) as IDeviceUtilCompat
            val compat = DeviceUtilCompat(proxy)
        }
    }

    /**
     * Every member below delegates to the reflected proxy with no caching, so values reflect the
     * proxy's state at call time.
     */
    override val isCompatDisabled: Boolean
        /**
         * 兼容模式不可使用
         * @return true，暂不可用，false，可用
         */
        get() = proxy.isCompatDisabled
    /** An O2OS/H2OS build on the vendor's unified OS: the phone was upgraded from the older OS. */
    fun isOsUpgrade(): Boolean = isO2osOrH2os && proxy.isOplusOs

    /** On a third-party OS only the plugins this app serves for it may run. */
    fun isPluginRestricted(): Boolean = isThird

    override val isNewDeviceFlow: Boolean
        /**
         * 是否走新设备流程
         * @return true，走新设备流程，false，不走新设备流程
         */
        get() = proxy.isNewDeviceFlow

    override val isCustomRom: Boolean
        /**
         * 是否自定义ROM
         * @return true，自定义ROM，false，官方ROM
         */
        get() = proxy.isCustomRom

    /**
     * foldDeviceOnly restricts the result to non-fold devices; see the proxy for the full rule.
     */
    override fun isFollowHandAllowed(foldDeviceOnly: Boolean): Boolean {
        return proxy.isFollowHandAllowed(foldDeviceOnly)
    }

    override val isSupportedBrand: Boolean
        /**
         * 判断设备是否为支持的品牌
         * @return true，是支持的品牌，false，不是支持的品牌
         */
        get() = proxy.isSupportedBrand
    override val vendorName: String
        /**
         * 获取当前vendor名
         * @return vendor名
         */
        get() = proxy.vendorName

    /**
     * 是否低内存手机
     * @return true，是低内存手机，false，不是低内存手机
     */
    override val isLowMemory: Boolean
        get() = proxy.isLowMemory

    override val deviceNameValue: String?
        /**
         * 获取设备名
         */
        get() = proxy.deviceNameValue
    override val isSupportedOsVersion: Boolean
        /**
         * 判断当前系统版本是否符合要求
         */
        get() = proxy.isSupportedOsVersion

    /**
     * 判断当前系统版本是否支持多应用同时使用数量限制
     */
    override val isMultiAppMaxOpenNumberLimited: Boolean
        get() = proxy.isMultiAppMaxOpenNumberLimited

    override val isTabletSupported: Boolean
        /**
         * 判断TABLET 设备同时支持
         * @return true，是TABLET 设备同时支持，false，不是TABLET 设备同时支持
         */
        get() = proxy.isTabletSupported

    override val isFoldDevice: Boolean
        /**
         * 判断当前设备是否满足折叠屏设备
         */
        get() = proxy.isFoldDevice
    override val regionMark: String
        /**
         * 获取regionmark
         */
        get() = proxy.regionMark

    override val deviceModelTag: String
        /**
         * 获取设备信息
         * @return 设备信息
         */
        get() = proxy.deviceModelTag

    override val isResolutionSwitchSupported: Boolean
        /**
         * 是否支持分辨率切换
         */
        get() = proxy.isResolutionSwitchSupported

    override val isGestureNavigation: Boolean
        /**
         * 是否手势导航
         */
        get() = proxy.isGestureNavigation
    override val isOplusOs: Boolean
        get() = proxy.isOplusOs
    override val isFoldFeatureEnabled: Boolean
        get() = proxy.isFoldFeatureEnabled

    /**
     * The export (overseas) version of the OS: its region mark is not CN.
     */
    fun isOverseaVersion(): Boolean = !regionMark.equals(REGION_CN, ignoreCase = true)

    fun isRussiaRegion(): Boolean = regionMark.equals(REGION_RU, ignoreCase = true)

    /**
     * The new app name shows except in Simplified Chinese and on a phone upgraded from the older OS,
     * where the app keeps its former name.
     */
    fun useNewAppName(): Boolean = !isSLocale() && !isOsUpgrade()

    /**
     * On the vendor OS the app belongs to the system, so leaving it returns to the home screen; on
     * another phone it is an ordinary app that just closes.
     */
    fun shouldGoHomeOnBack(): Boolean = !isNewDeviceFlow

    /**
     * The online privacy policy page is the O2OS build's; the H2OS build shows its local page.
     */
    fun supportsOnlinePrivacyPolicy(): Boolean = isO2os
}
