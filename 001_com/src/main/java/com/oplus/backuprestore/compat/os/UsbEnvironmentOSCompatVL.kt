/*
 * Storage queries for builds where isOsVersion11_3 is false. The removal check always reports
 * false and every path lookup returns null, with no system call made.
 */
package com.oplus.backuprestore.compat.os

import java.io.File

class UsbEnvironmentOSCompatVL : UsbEnvironmentOSCompat() {
    override fun isExternalSDRemoved(): Boolean {
        return false
    }

    override fun getInternalSdDirectory(): File? {
        return null
    }

    override fun getAceStoragePath(): String? {
        return null
    }

    override fun getExternalPath(): String? {
        return null
    }

    override fun getExternalSdDirectory(): File? {
        return null
    }

    override fun getOtgPath(): List<String>? {
        return null
    }
}
