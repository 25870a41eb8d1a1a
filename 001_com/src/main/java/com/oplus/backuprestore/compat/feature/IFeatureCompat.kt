/*
 * Declares the boolean device and region checks. isFeatureSupported alone has a body, using
 * FeatureSupportHelper.resolveFeatureDefault unless overridden, as FeatureCompatVL does.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

import o3.FeatureSupportHelper

interface IFeatureCompat : ReflectClassNameInstance {
    fun isDefaultFeatureSupported(): Boolean
    fun isSupport160M(): Boolean
    fun isExtraSupported(): Boolean
    fun isTaiwanRegion(): Boolean
    fun isRespreloadAvailable(): Boolean

    fun isFeatureSupported(featureName: String): Boolean {
        return FeatureSupportHelper.resolveFeatureDefault(this, featureName)
    }
    fun isNotInternalDevice(): Boolean
    fun isLegacyFeature(): Boolean
    fun isFuseSupported(): Boolean
    fun isEuexRegion(): Boolean
}
