/*
 * Answers the device questions behind DeviceUtilCompat from Oplus feature flags, system properties
 * and settings. The fold, region-mark, ROM-support and resolution-switch checks run once through
 * lazy delegates on first read. Navigation mode, OS type, device name and the multi-app limit are
 * read anew on each access. Feature-manager failures read as false, and several properties return
 * fixed values.
 */
package com.oplus.backuprestore.compat.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.os.OplusBuild
import rom.RomSupportChecker

@Suppress("FunctionOnlyReturningConstant")
/**
 * 设备类代理类，用于调用指定的设备类
 */
class DeviceUtilCompatProxy : IDeviceUtilCompat {
    companion object {
        private const val TAG = "DeviceUtilCompatProxy"
        private const val NAVIGATION_MODE_KEY = "navigation_mode"
        private const val NAVIGATION_MODE_BUTTON = 0
        private const val NAVIGATION_MODE_GESTURE = 2
        private const val RESOLUTION_SWITCH_FEATURE =
            "oplus.software.display.resolution_switch_support"


        /**
         * oplus折叠屏设备特性
         */
        private const val FOLD_FEATURE = "oplus.hardware.type.fold"

        private const val MULTIAPP_LIMIT_FEATURE =
            "oplus.software.multiapp_max_open_number_limited"
    }

    /**
     * 是否oplus折叠屏设备
     */
    val isFold: Boolean by lazy {
        // runCatching also catches errors such as NoClassDefFoundError, so the fold check reads
        // false wherever the feature manager cannot load.
        runCatching {
            if (DeviceUtils.isOplusRom()) {
                OplusFeatureConfigManager.getInstance().hasFeature(
                    FOLD_FEATURE
                ) == true
            } else {
                false
            }
        }.getOrDefault(false)
    }


    private val mRegionMark: String by lazy {
        // Off Oplus OS the mark is empty, which DeviceUtilCompat.isOverseaVersion reads as not CN,
        // so such phones count as overseas; on Oplus OS an unset property defaults to CN.
        if (OSVersionCompat.getInstance().isOplusOs()) {
            SystemPropertiesCompat.getInstance()
                .getString("ro.vendor.oplus.regionmark", "CN")
        } else {
            ""
        }
    }


    /**
     * Oplus ROM请求换机是否支持
     */
    val mIsRomSupported: Boolean by lazy {
        // The lazy body reads context, which is declared further down; this works because the body
        // first runs on access, after the constructor has set context.
        val compat = RomSupportChecker
        compat.isFeatureSupported(context) && compat.isVersionSupported(context)
    }


    /**
     * 判断设备是否支持分辨率切换
     */
    val mIsResolutionSwitchSupported: Boolean by lazy {
        try {
            // The ROM check short-circuits, so the feature manager is consulted only on an Oplus
            // ROM; both exceptions and a missing class give false.
            DeviceUtils.isOplusRom() &&
                    OplusFeatureConfigManager.getInstance().hasFeature(
                        RESOLUTION_SWITCH_FEATURE
                    ) == true
        } catch (e: Exception) {
            false
        } catch (e: NoClassDefFoundError) {
            false
        }
    }

    private val context: Context = SdkCompatO2OSApplication.appContext

    override val isCompatDisabled: Boolean
        get() = false

    override val isNewDeviceFlow: Boolean
        get() = if (DeviceUtilCompat.isThird) {
            !isOplusOs
        } else {
            !isOplusOs && !mIsRomSupported
        }

    override val isCustomRom: Boolean
        get() {
            // 默认非自定义os，返回false
            return false
        }

    override fun isFollowHandAllowed(foldDeviceOnly: Boolean): Boolean {
        // Parsed as (not tablet and (not fold or not foldDeviceOnly)) or fold feature enabled;
        // e.g. a non-tablet fold phone with foldDeviceOnly true makes the first part false, so the
        // result falls to isFoldFeatureEnabled.
        return !(DeviceUtilCompat.isTablet) && (!isFoldDevice || !foldDeviceOnly) || DeviceUtilCompat.getInstance().isFoldFeatureEnabled
    }

    override val isSupportedBrand: Boolean
        get() = DeviceUtils.isSupportedBrand()
    override val vendorName: String
        get() = ""
    override val isLowMemory: Boolean
        get() = false
    override val deviceNameValue: String?
        get() {
            // Falls back from the Oplus device name to the Bluetooth name in secure settings, then
            // to Build.MODEL; TextUtils.isEmpty treats null and empty alike at each step.
            var deviceName = OplusBuild.getDeviceName(context)
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = Settings.Secure.getString(context.contentResolver, "bluetooth_name")
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = Build.MODEL
                }
            }
            return deviceName
        }

    override val isSupportedOsVersion: Boolean
        get() = if (OSVersionCompat.getInstance().isOplusOs()) {
            true
        } else {
            RomSupportChecker.isSupportedOsVersion()
        }

    override val isMultiAppMaxOpenNumberLimited: Boolean
        /**
         * 判断当前系统版本是否支持多应用同时使用数量限制
         *
         * @return true,是，false，不是
         */
        get() {
            // Not cached: each read queries the feature manager and logs the result, and a failure
            // is logged and read as false.
            return runCatching {
                OplusFeatureConfigManager.getInstance().hasFeature(
                    MULTIAPP_LIMIT_FEATURE
                ).also {
                    LogUtils.d(TAG, "isMultiAppMaxOpenNumberLimited: $it")
                }
            }
                .onFailure {
                    LogUtils.e(TAG, "isMultiAppMaxOpenNumberLimited failed: ${it.message}")
                }
                .getOrDefault(false)
        }

    override val isTabletSupported: Boolean
        get() {
            return false
        }

    override val isFoldDevice: Boolean
        get() = isFold
    override val regionMark: String
        get() = mRegionMark
    override val deviceModelTag: String
        get() = ""

    override val isResolutionSwitchSupported: Boolean
        get() = mIsResolutionSwitchSupported

    /**
     * Only a stored mode of 2 counts as gesture navigation; a missing setting reads as button mode
     * 0, and non-Oplus ROMs give false without reading settings.
     */
    override val isGestureNavigation: Boolean
        get() {
            // 导航模式为手势导航时返回 true
            return DeviceUtils.isOplusRom() &&
                    Settings.Secure.getInt(
                        context.contentResolver,
                        NAVIGATION_MODE_KEY,
                        NAVIGATION_MODE_BUTTON
                    ) == NAVIGATION_MODE_GESTURE
        }

    override val isOplusOs: Boolean
        get() = OSVersionCompat.getInstance().isOplusOs()
    override val isFoldFeatureEnabled: Boolean
        get() = false
}
