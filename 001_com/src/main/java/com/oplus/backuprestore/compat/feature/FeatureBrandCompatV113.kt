/*
 * Answers brand feature queries for OS 11.3 from system properties, the device region and feature
 * flags. Each property or region value is read lazily on first use and kept for the life of the
 * instance.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

class FeatureBrandCompatV113 : FeatureBrandCompat() {
    private val fuseEnable by lazy {
        SystemPropertiesCompat.instance.getBoolean("persist.sys.fuse.enabled", false)
    }

    private val supportPreload by lazy {
        // Version strings are compared as text. A missing property gives the default "1.00", which
        // fails the check, while "2.10" >= "2.00" passes.
        SystemPropertiesCompat.instance.get("sys.oplus.respreload.version", "1.00") >= "2.00"
    }

    private val region by lazy {
        DeviceUtilCompat.instance.getRegion()
    }

    override fun isFuseEnabled(): Boolean {
        return fuseEnable
    }

    override fun isPreloadSupported(): Boolean {
        return supportPreload
    }

    override fun isVerifyCodeSupported(): Boolean {
        // On a higher OS version the feature flag decides; otherwise only the region "EUEX" turns
        // this on.
        return if (OSVersionCompat.getInstance().isOsVersionHigher()) {
            hasFeature("com.oplus.backuprestore.support_verify_code_check")

        } else region == "EUEX"
    }

    override fun isEncodeDecodeSupported(): Boolean {
        // Splits the same way as verify code, but the fallback passes only for the region "TW".
        return if (OSVersionCompat.getInstance().isOsVersionHigher()) {
            hasFeature("com.oplus.backuprestore.support_encode_decode")
        } else region == "TW"
    }

    override fun isSdcardFsDisabled(): Boolean {
        return false
    }

    override fun isFeatureSupported(): Boolean {
        return false
    }

    override fun isLegacyStorage(): Boolean {
        return false
    }
}
