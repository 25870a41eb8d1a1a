/*
 * Overrides only the storage path, which is built from userId, so userId 10 gives
 * /storage/emulated/10.
 */
package com.oplus.backuprestore.compat.os

internal class UsbEnvironmentCompatVS : UsbEnvironmentCompatV113() {

    override fun getStoragePath(userId: Int): String? {
        return "/storage/emulated/$userId"
    }
}
