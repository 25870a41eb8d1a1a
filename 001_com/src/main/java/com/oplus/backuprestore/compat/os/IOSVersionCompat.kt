/*
 * Contract for OS version queries: a numeric version code, a version name and a series of Boolean
 * feature checks.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *   当前类为兼容反射类
 */
interface IOSVersionCompat : ReflectClassNameInstance {
    fun isFeatureA2(): Boolean

    fun getOsVersionCode(): Int

    fun isFeatureM3(): Boolean

    fun isFeatureN(): Boolean

    fun isFeatureO5(): Boolean

    fun isFeatureR3(): Boolean

    fun getOsVersionName(): String

    /**
     * Some checks come in pairs, such as isFeatureA2 and isFeatureA2Enabled, declared as separate
     * methods.
     */
    fun isFeatureA2Enabled(): Boolean

    fun isFeatureD3(): Boolean

    fun isFeatureF5(): Boolean

    fun isFeatureNEnabled(): Boolean

    fun isFeatureO1(): Boolean

    fun isFeatureQ0(): Boolean

    fun isFeatureW5(): Boolean
}
