/*
 * Answers false to both shortcut queries for every package name and version, null included.
 */
package com.oplus.backuprestore.compat.brplugin

class ShortcutsAppCompatProxy : IShortcutsAppCompat {

    override fun hasShortcuts(packageName: String?): Boolean {
        return  false
    }

    override fun isShortcutValid(packageName: String?, versionCode: Long): Boolean {
        return  false
    }
}
