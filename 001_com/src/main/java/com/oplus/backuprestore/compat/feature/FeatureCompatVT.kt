/*
 * Reports 160M support from the SUPPORT_160M feature flag and otherwise keeps FeatureCompatVS.
 */
package com.oplus.backuprestore.compat.feature

open class FeatureCompatVT : FeatureCompatVS() {
    override fun isSupport160M(): Boolean {
        return isFeatureSupported(SUPPORT_160M)
    }
}
