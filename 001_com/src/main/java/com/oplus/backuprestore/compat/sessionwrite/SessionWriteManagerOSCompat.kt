/*
 * Routes every session-write operation to one version-specific implementation, chosen on first use
 * and cached in a volatile field for later calls. When isOsVersion11_3() is true, the V113 variant
 * makes the real add-on calls; otherwise the VL variant reports no support and does nothing.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.compat.os.OSVersionCompat
import java.io.File

/**
 * Description: 提供OS直接sessionwrite接口的兼容能力
 */
open class SessionWriteManagerOSCompat: SessionWriteManagerCompat() {

    @Volatile
    private var delegate: SessionWriteManagerOSCompat? = null

    /**
     * Returns the cached delegate if one is set; otherwise it builds one from the OS check and
     * stores it through also. Both delegate classes override all six forwarding methods, so they
     * never reach this lookup themselves.
     */
    private fun resolveDelegate(): SessionWriteManagerOSCompat {
        return delegate ?: when {
            OSVersionCompat.getInstance().isOsVersion11_3() -> {
                SessionWriteManagerOSCompatV113()
            }
            else -> {
                SessionWriteManagerOSCompatVL()
            }
        }.also { delegate = it }
    }

    override fun isSupported() = resolveDelegate().isSupported()
    override fun writeToSession(session: PackageInstaller.Session, name: String, offsetBytes: Long, lengthBytes: Long, fd: ParcelFileDescriptor) {
        resolveDelegate().writeToSession(session, name, offsetBytes, lengthBytes, fd)
    }

    override fun isInUserDataFile(filePath: String?) = resolveDelegate().isInUserDataFile(filePath)
    override fun getUserDataFile() = resolveDelegate().getUserDataFile()
    override fun deleteFile(file: File) = resolveDelegate().deleteFile(file)
    override fun chmodFile(file: File) = resolveDelegate().chmodFile(file)

}
