/*
 * Gives one shared SettingsCompat whose putValue forwards the table, value type, key and value to
 * a proxy created from a class name held in Holder, and returns the proxy's Boolean result
 * unchanged.
 */
package com.oplus.backuprestore.compat.provider

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

import kotlin.jvm.JvmStatic

class SettingsCompat(private val proxy: ISettingsCompat) : ISettingsCompat {

    /**
     * 静态内部类（延迟装载+线程安全）
     * 第一次被加载时并不会装载内部类，只有在调用getInstance()方法时，才会装载内部类，从而完成实例的初始化工作
     */
    companion object {

        @JvmStatic
        fun getInstance(): SettingsCompat {
            return Holder.getInstance()
        }
    }

    private object Holder {

        private val proxy =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.provider.SettingsCompatProxy") as ISettingsCompat
        private val instance: SettingsCompat = SettingsCompat(proxy)

        // 获取单例
        fun getInstance(): SettingsCompat {
            return instance
        }

        // 获取proxy对象
        fun getProxy(): ISettingsCompat {
            return proxy
        }
    }

    @Suppress("unused")
    enum class TableType {
        Global,
        System,
        Secure
    }

    enum class FieldType {
        String,
        Int,
        Float,
        Long
    }

    /**
     * The value is nullable and typed Any, and this method does no checking, so whether fieldType
     * matches the value's actual type is left to the proxy.
     */
    override fun putValue(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {
        return proxy.putValue(tableType, fieldType, key, value)
    }

}
