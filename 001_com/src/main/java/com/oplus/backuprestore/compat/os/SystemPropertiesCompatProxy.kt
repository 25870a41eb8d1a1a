/*
 * Forwards each ISystemPropertiesCompat call unchanged to a delegate, by default the one
 * SystemPropertiesCompatFactory.create() returns. It is the class the SystemPropertiesCompat
 * singleton instantiates by name, and a different delegate can be passed through the constructor.
 */
package com.oplus.backuprestore.compat.os

/**
 * desc   : ISystemPropertiesCompat 兼容层
 */
class SystemPropertiesCompatProxy(private val delegate: ISystemPropertiesCompat = SystemPropertiesCompatFactory.create()) : ISystemPropertiesCompat {

    override fun getString(key: String, defaultValue: String): String =
        delegate.getString(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        delegate.getBoolean(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int =
        delegate.getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long =
        delegate.getLong(key, defaultValue)

    override fun setProperty(key: String, value: String?) =
        delegate.setProperty(key, value)

}
