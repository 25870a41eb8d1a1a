/*
 * Builds on FeatureCompatVL, reading the FUSE property, the respreload version and the device
 * region lazily, each once per instance. Region checks compare that region mark with the TW and
 * EUEX constants, and FeatureCompatVS replaces both with feature flags. The default-feature and
 * internal-device checks report false.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

open class FeatureCompatV113 : FeatureCompatVL() {

    private val fuseEnabledLazy = lazy { readFuseEnabled() }
    private val respreloadSupportedLazy = lazy { readRespreloadSupported() }
    private val deviceRegionLazy = lazy { readDeviceRegion() }

    override fun isDefaultFeatureSupported(): Boolean {
        return false
    }

    override fun isTaiwanRegion(): Boolean {
        return deviceRegion == REGION_TW
    }

    override fun isRespreloadAvailable(): Boolean {
        return isRespreloadSupported
    }

    override fun isNotInternalDevice(): Boolean {
        return false
    }

    override fun isFuseSupported(): Boolean {
        return isFuseEnabled
    }

    override fun isEuexRegion(): Boolean {
        return deviceRegion == REGION_EUEX
    }

    /**
     * Protected so subclasses can reuse the cached reads instead of querying the properties again.
     */
    protected val isFuseEnabled: Boolean
        get() = fuseEnabledLazy.value

    protected val deviceRegion: String
        get() = deviceRegionLazy.value

    protected val isRespreloadSupported: Boolean
        get() = respreloadSupportedLazy.value

    companion object {
        private const val RESPRELOAD_VERSION_PROP = "sys.oplus.respreload.version"

        private const val FUSE_ENABLED_PROP = "persist.sys.fuse.enabled"
        /**
         * These feature names are passed to isFeatureSupported by FeatureCompatVS and
         * FeatureCompatVT.
         */
        const val SUPPORT_ENCODE_DECODE = "com.oplus.backuprestore.support_encode_decode"
        const val SUPPORT_160M = "com.oplus.backuprestore.support_160M"
        const val SUPPORT_VERIFY_CODE_CHECK = "com.oplus.backuprestore.support_verify_code_check"
        const val REGION_TW = "TW"
        const val REGION_EUEX = "EUEX"

        private fun readFuseEnabled(): Boolean =
            SystemPropertiesCompat.getInstance().getBoolean(FUSE_ENABLED_PROP, false)

        private fun readDeviceRegion(): String =
            DeviceUtilCompat.getInstance().regionMark

        private fun readRespreloadSupported(): Boolean {
            // Compared as strings, not numbers. An unset property gives "1.00", which sorts below
            // "2.00", so false; "2.00" or "2.10" give true.
            val version = SystemPropertiesCompat.getInstance().getString(RESPRELOAD_VERSION_PROP, "1.00")
            return version.compareTo("2.00") >= 0
        }
    }
}
