/*
 * Reports no package as filtered, whether checked by name alone or by name and user.
 */
package com.oplus.backuprestore.compat.brplugin

class ShortcutsAppOSCompat : ShortcutsAppCompat() {
    override fun isFiltered(pkgName: String?): Boolean {
        return false
    }

    override fun isFilteredForUser(pkgName: String?, userId: Int): Boolean {
        return false
    }
}
