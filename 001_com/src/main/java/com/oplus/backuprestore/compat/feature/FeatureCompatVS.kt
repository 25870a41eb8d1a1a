/*
 * Makes the region checks depend on feature flags: Taiwan on the encode-decode flag, EUEX on the
 * verify-code-check flag.
 */
package com.oplus.backuprestore.compat.feature

open class FeatureCompatVS : FeatureCompatV113() {
    override fun isTaiwanRegion(): Boolean {
        return isFeatureSupported(SUPPORT_ENCODE_DECODE)
    }

    override fun isEuexRegion(): Boolean {
        return isFeatureSupported(SUPPORT_VERIFY_CODE_CHECK)
    }
}
