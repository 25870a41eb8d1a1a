/*
 * Contract for reading typed system properties with caller-supplied defaults, and for writing a
 * string property whose value may be null.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 反射系统属性
 */
interface ISystemPropertiesCompat : ReflectClassNameInstance {

    fun getString(exe: String, default: String): String

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getInt(key: String, defaultValue: Int): Int

    fun getLong(key: String, defaultValue: Long): Long

    fun setProperty(exe: String, value: String?)
}
