/*
 * Reports SD card removal and the internal, external, OTG and getAceStoragePath locations. Each
 * query goes through an implementation chosen once by isOsVersion11_3 and cached in a volatile
 * field.
 */
package com.oplus.backuprestore.compat.os

import java.io.File

open class UsbEnvironmentOSCompat : UsbEnvironmentCompat() {
    @Volatile
    private var delegate: UsbEnvironmentOSCompat? = null

    private fun getDelegate(): UsbEnvironmentOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            UsbEnvironmentOSCompatV113()
        } else {
            UsbEnvironmentOSCompatVL()
        }.also {
            delegate = it
        })
    }

    /**
     * On the VL path every query here returns false or null. Callers must therefore handle the
     * case where no storage location is reported.
     */
    override fun isExternalSDRemoved(): Boolean {
        return getDelegate()?.isExternalSDRemoved() ?: false
    }

    override fun getInternalSdDirectory(): File? {
        return getDelegate()?.getInternalSdDirectory()
    }

    override fun getAceStoragePath(): String? {
        return getDelegate()?.getAceStoragePath()
    }

    override fun getExternalPath(): String? {
        return getDelegate()?.getExternalPath()
    }

    override fun getExternalSdDirectory(): File? {
        return getDelegate()?.getExternalSdDirectory()
    }

    override fun getOtgPath(): List<String>? {
        return getDelegate()?.getOtgPath()
    }
}
