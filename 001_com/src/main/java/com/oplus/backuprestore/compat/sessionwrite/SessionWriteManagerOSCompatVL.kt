/*
 * Covers OS versions without session write. Every query answers false or null, and writeToSession
 * discards its arguments, so callers that check isSupported() first skip the feature entirely.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Description: 提供OS直接sessionwrite接口的兼容能力 OSL
 */

class SessionWriteManagerOSCompatVL : SessionWriteManagerOSCompat() {
    override fun isSupported(): Boolean {
        return false
    }

    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
    }
    override fun isInUserDataFile(filePath: String?) = false
    override fun getUserDataFile(): File? = null
    override fun deleteFile(file: File) = false
    override fun chmodFile(file: File) = false
}
