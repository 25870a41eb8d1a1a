/*
 * Reports every feature as unsupported, whatever context and name are passed.
 */
package com.oplus.foundation.utils

import android.content.Context

object FeatureGate {
    @JvmStatic
    fun isSupported(context: Context, featureName: String?): Boolean {
        // 固定返回不支持
        return false
    }
}
