package com.oplus.foundation.utils

import java.text.Normalizer

object SortKeyUtils {
    private val MARKS = "\\p{M}+".toRegex()

    /**
     * Key that orders a title: its text without accents or surrounding blanks, so "Émile" sorts
     * with "Emile". Null for a null title.
     */
    @JvmStatic
    fun getSortKey(title: String?): String? {
        title ?: return null
        // NFD splits "É" into "E" plus a combining accent, which MARKS removes; "  Émile " becomes
        // "Emile".
        return Normalizer.normalize(title.trim(), Normalizer.Form.NFD).replace(MARKS, "")
    }
}
