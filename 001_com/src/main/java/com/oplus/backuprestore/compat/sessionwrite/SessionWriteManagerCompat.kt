/*
 * Exposes session-write operations through one process-wide instance that passes every call,
 * unchanged, to a proxy object. The proxy is built by reflection from a fixed class name inside
 * the Holder object. JVM class initialisation creates it only on the first getInstance call and
 * only once.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

class SessionWriteManagerCompat(val proxy: ISessionWriteManagerCompat) : ISessionWriteManagerCompat {
    companion object {
        @JvmStatic
        fun getInstance(): SessionWriteManagerCompat = Holder.instance
    }

    private object Holder {
        /**
         * The cast throws ClassCastException if the reflected object does not implement
         * ISessionWriteManagerCompat, which fails Holder initialisation and with it getInstance.
         */
        val proxy = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompatProxy") as ISessionWriteManagerCompat
        val instance = SessionWriteManagerCompat(proxy)
    }

    override fun isSupported(): Boolean {
        return proxy.isSupported()
    }

    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
        proxy.writeToSession(session, name, offsetBytes, lengthBytes, fd)
    }

    override fun isInSessionDir(path: String?): Boolean {
        return proxy.isInSessionDir(path)
    }

    override fun getSessionDir(): File? {
        return proxy.getSessionDir()
    }

    override fun clearAllSystemFiles() {
        proxy.clearAllSystemFiles()
    }

    override fun deleteFile(file: File): Boolean {
        return proxy.deleteFile(file)
    }

    override fun chmodFile(file: File): Boolean {
        return proxy.chmodFile(file)
    }
}
