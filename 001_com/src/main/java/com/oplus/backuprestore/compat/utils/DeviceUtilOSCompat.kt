/*
 * Answers brand and region questions from OS version checks and BrandUtils lookups, caching the
 * region and package results in lazies. Much depends on isOsVersion11_3: when it holds, the device
 * counts as oplus OS, isSupportedBrand reports false, and the region comes from a system property.
 */
package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat

/**
 * OS平台版本上的兼容实现
 */
class DeviceUtilOSCompat : DeviceUtilCompat() {

    private val appContext = OSO2OSApplication.getContext()

    /**
     * 是否为需要做适配处理的品牌系统
     */
    override fun isBrandAdaptation(): Boolean {
        return false
    }

    /**
     * 版本是否支持
     */
    override fun isSupportedBrand(): Boolean {
        // On version 22 and above this is false whatever the brand; only older versions consult
        // BrandUtils.isOplusBrand.
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            false
        } else BrandUtils.isOplusBrand()
    }

    /**
     * 是否为其他品牌手机
     */
    override fun isOtherBrandPhone(): Boolean {
        // 其他品牌手机
        return !isOplusOs() && !isRemotePkgExist()
    }

    /**
     * 是否为其他品牌的rom的手机
     */
    override fun isOtherRomPhone(): Boolean {
        return false
    }

    /**
     * 当前系统版本是否不低于22
     */
    override fun isOplusOs(): Boolean {
        return OSVersionCompat.getInstance().isOsVersion11_3()
    }

    override fun isPhoneSupported(): Boolean {
        return AppUtil.isPhoneSupported()
    }

    /**
     * 地区标识
     */
    override fun getRegionMark(): String {
        return getRegion()
    }

    /**
     * Evaluated once per instance: "CN" is the default when the property is absent, and the empty
     * string is kept when the version check fails.
     */
    private val regionLazy = lazy {
        if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            SystemPropertiesCompat.getIns()
                .getProp("ro.vendor.oplus.regionmark", "CN")
        } else {
            ""
        }
    }

    private val selfBrandLazy = lazy {
        BrandUtils.isSelfBrand(appContext)
    }

    /**
     * True only when both the remote package check and the self-brand check pass, and it is cached
     * after the first read.
     */
    private val remotePkgExistLazy = lazy {
        BrandUtils.isRemotePkgExist(appContext) && BrandUtils.isSelfBrand(appContext)
    }

    private fun getRegion() = regionLazy.value

    private fun isRemotePkgExist() = remotePkgExistLazy.value

}
