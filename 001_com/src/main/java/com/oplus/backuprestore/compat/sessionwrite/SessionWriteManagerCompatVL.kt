/*
 * Implements every session-write operation as a fixed negative result: isSupported,
 * isInSessionDir, deleteFile and chmodFile return false, getSessionDir returns null, and
 * writeToSession and clearAllSystemFiles do nothing. Callers that check isSupported first
 * therefore skip session writing entirely.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import java.io.File

internal class SessionWriteManagerCompatVL : ISessionWriteManagerCompat {
    companion object {
        const val TAG = "SessionWriteManagerCompatVL"
    }

    override fun isSupported(): Boolean {
        return false
    }

    override fun getSessionDir(): File? {
        return null
    }

    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
    }

    override fun isInSessionDir(path: String?): Boolean {
        return false
    }

    override fun clearAllSystemFiles() {
    }

    override fun deleteFile(file: File): Boolean {
        return false
    }

    override fun chmodFile(file: File): Boolean {
        return false;
    }
}
