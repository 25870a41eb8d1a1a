/*
 * Resolves a user's external storage directory by forwarding to a version-specific implementation.
 * The implementation is picked once by isOsVersion11_3 and cached in a volatile field.
 */
package com.oplus.backuprestore.compat.os

import java.io.File

open class EnvironmentOSCompat : EnvironmentCompat() {
    @Volatile
    private var delegate: EnvironmentOSCompat? = null

    private fun getDelegate(): EnvironmentOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            EnvironmentOSCompatV113()
        } else {
            EnvironmentOSCompatVL()
        }.also {
            delegate = it
        })
    }

    /**
     * Returns whatever the chosen implementation returns, including null when its lookup fails.
     */
    override fun getExternalStorageDirectory(userId: Int): File? {
        return getDelegate()?.getExternalStorageDirectory(userId)
    }
}
