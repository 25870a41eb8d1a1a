/*
 * Reads and writes string, int and boolean system properties through an implementation chosen once
 * by isOsVersion11_3 and cached in a volatile field. Subclasses must override every method here.
 * Otherwise a call could land back in this forwarding code and recurse through newly created
 * instances without end.
 */
package com.oplus.backuprestore.compat.os

open class SystemPropertiesOSCompat : SystemPropertiesCompat() {
    @Volatile
    private var delegate: SystemPropertiesOSCompat? = null

    private fun getDelegate(): SystemPropertiesOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            SystemPropertiesOSCompatV113()
        } else {
            SystemPropertiesOSCompatVL()
        }.also {
            delegate = it
        })
    }

    override fun get(key: String, defaultValue: String): String {
        return getDelegate()?.get(key, defaultValue) ?: ""
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return getDelegate()?.getInt(key, defaultValue) ?: -1
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getDelegate()?.getBoolean(key, defaultValue) ?: false
    }

    override fun set(key: String, value: String?) {
        getDelegate()?.set(key, value)
    }
}
