/*
 * Forwards both shortcut queries unchanged to an IShortcutsAppCompat created by class name at run
 * time. The nested Holder builds that object and this wrapper on the first read of instance, then
 * keeps both for later calls. A failed creation or cast makes that first read throw.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ShortcutsAppCompat(private val proxy: IShortcutsAppCompat) : IShortcutsAppCompat by proxy {

    override fun hasShortcuts(packageName: String?): Boolean {
        return proxy.hasShortcuts(packageName)
    }

    override fun isShortcutValid(packageName: String?, versionCode: Long): Boolean {
        return proxy.isShortcutValid(packageName, versionCode)
    }

    companion object {

        @JvmStatic
        val instance : ShortcutsAppCompat
            get() = Holder.instance


        object Holder{
            val proxy =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.brplugin.ShortcutsAppCompatProxy") as IShortcutsAppCompat
            val instance: ShortcutsAppCompat = ShortcutsAppCompat(proxy)
        }
    }
}
