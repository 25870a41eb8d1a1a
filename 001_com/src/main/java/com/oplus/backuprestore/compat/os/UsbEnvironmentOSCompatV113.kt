/*
 * Answers storage queries by passing the application context to OplusUsbEnvironment's static
 * methods. The one exception is getAceStoragePath, which returns a fixed string.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.os.OplusUsbEnvironment
import java.io.File

class UsbEnvironmentOSCompatV113 : UsbEnvironmentOSCompat() {
    companion object {
    }

    /**
     * Read once at construction; every query reuses this application context.
     */
    private val context: Context = OSO2OSApplication.appContext

    override fun isExternalSDRemoved(): Boolean {
        return OplusUsbEnvironment.isExternalSDRemoved(context)
    }

    override fun getInternalSdDirectory(): File? {
        return OplusUsbEnvironment.getInternalSdDirectory(context)
    }

    override fun getExternalPath(): String? {
        return OplusUsbEnvironment.getExternalPath(context)
    }

    override fun getExternalSdDirectory(): File? {
        return OplusUsbEnvironment.getExternalSdDirectory(context)
    }

    override fun getOtgPath(): List<String>? {
        return OplusUsbEnvironment.getOtgPath(context)
    }

    /**
     * The fixed path is returned as is, without checking that the directory exists.
     */
    override fun getAceStoragePath(): String? {
        return "/storage/ace-999/"
    }
}
