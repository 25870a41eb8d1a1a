/*
 * Turns the code book off: it reports itself disabled, returns empty strings for its name and for
 * every package value, and ignores incoming bundles, JSON strings and reset requests.
 */
package com.oplus.backuprestore.compat.codebook

import android.os.Bundle

class CodeBookBrandCompat : CodeBookCompat() {

    override fun isCodeBookEnabled(): Boolean {
        return false
    }

    override fun getCodeBookName(): String {
        return ""
    }

    override fun getCodeBookValue(pkgName: String?): String {
        return ""
    }

    override fun handleBundle(bundle: Bundle) {}

    override fun handleString(jsonCodeBookEntries: String?) {}

    override fun resetCodeBook() {}
}
