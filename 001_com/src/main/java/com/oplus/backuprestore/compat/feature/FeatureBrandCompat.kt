/*
 * Chooses a brand feature implementation by OS version and forwards each feature query to it. On
 * the first delegated call, resolveDelegate builds FeatureBrandCompatV113 when isOsVersion11_3()
 * is true, and FeatureBrandCompatVL otherwise. It keeps that object in delegate for every later
 * call. Both subclasses override every delegated query, so forwarding stops one level down.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * <p>brand 相关的特性
 */
open class FeatureBrandCompat : FeatureCompat() {
    /**
     * Null until the first feature query, then set once by resolveDelegate.
     */
    private var delegate: FeatureBrandCompat? = null

    private fun resolveDelegate(): FeatureBrandCompat {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                FeatureBrandCompatV113()
            } else {
                FeatureBrandCompatVL()
            })
            .also { delegate = it }
    }

    override fun isFeatureSupported(): Boolean {
        return resolveDelegate().isFeatureSupported()
    }

    override fun isFuseEnabled(): Boolean {
        return resolveDelegate().isFuseEnabled()
    }

    override fun isPreloadSupported(): Boolean {
        return resolveDelegate().isPreloadSupported()
    }

    override fun isVerifyCodeSupported(): Boolean {
        return resolveDelegate().isVerifyCodeSupported()
    }

    override fun isEncodeDecodeSupported(): Boolean {
        return resolveDelegate().isEncodeDecodeSupported()
    }

    override fun isSdcardFsDisabled(): Boolean {
        return resolveDelegate().isSdcardFsDisabled()
    }

    override fun isLegacyStorage(): Boolean {
        return resolveDelegate().isLegacyStorage()
    }

    override fun isNotSupportedBrand(): Boolean {
        return false
    }

}
