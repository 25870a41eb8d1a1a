package com.oplus.backuprestore.common.utils

import com.oplus.backuprestore.compat.feature.FeatureCompat

/**
 * The device's platform level, which the system declares as a feature.
 */
class PlatformLevelCompat private constructor() {

    /** Whether this is a top-level ("luxury") device, which comes with its apps set up. */
    fun isLuxuryHighLevel(): Boolean = FeatureCompat.getInstance().isFeatureSupported(FEATURE_LUXURY_HIGH_LEVEL)

    companion object {
        // Feature the system declares on top-level devices; isLuxuryHighLevel is true only when it
        // is present.
        private const val FEATURE_LUXURY_HIGH_LEVEL = "com.oplus.backuprestore.platform_level_luxury_high"

        // Created on first use. It holds no state, so one instance serves all callers.
        private val sInstance by lazy { PlatformLevelCompat() }

        @JvmStatic
        fun getInstance(): PlatformLevelCompat = sInstance
    }
}
