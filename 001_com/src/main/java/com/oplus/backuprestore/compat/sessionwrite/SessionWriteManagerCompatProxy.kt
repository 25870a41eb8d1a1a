/*
 * Adds one more forwarding layer: each operation is passed unchanged to a delegate. That delegate
 * is created by SessionCompatFactory.create() unless another implementation is given to the
 * constructor, so the delegate alone decides how each call behaves.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import factory.SessionCompatFactory
import java.io.File

/**
 * Because the only parameter has a default, Kotlin also emits a no-argument constructor, and that
 * constructor calls the factory.
 */
class SessionWriteManagerCompatProxy constructor(private val compat: ISessionWriteManagerCompat = SessionCompatFactory.create()) : ISessionWriteManagerCompat {
    override fun getSessionDir(): File? {
        return compat.getSessionDir()
    }

    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
        compat.writeToSession(session, name, offsetBytes, lengthBytes, fd)
    }

    override fun isInSessionDir(path: String?): Boolean {
        return compat.isInSessionDir(path)
    }

    override fun clearAllSystemFiles() {
        compat.clearAllSystemFiles()
    }

    override fun deleteFile(file: File): Boolean {
        return compat.deleteFile(file)
    }

    override fun isSupported(): Boolean {
        return compat.isSupported()
    }

    override fun chmodFile(file: File): Boolean {
        return compat.chmodFile(file)
    }
}
