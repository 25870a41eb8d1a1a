/*
 * Passes each IUsbEnvironmentCompat call straight to a delegate, by default the one
 * UsbEnvironmentCompatFactory.create() returns, and adds no logic of its own. It is the class
 * UsbEnvironmentCompat instantiates by name, and another delegate can be supplied through the
 * constructor.
 */
package com.oplus.backuprestore.compat.os

import java.io.File

/**
 * desc   : IUsbEnvironmentCompat 兼容层
 */
class UsbEnvironmentCompatProxy(private val delegate: IUsbEnvironmentCompat = UsbEnvironmentCompatFactory.create()) : IUsbEnvironmentCompat {

    override fun getExternalPath(): String? =
        delegate.getExternalPath()

    override fun getInternalSdDirectory(): File? =
        delegate.getInternalSdDirectory()

    override fun getOtgPaths(): List<String>? =
        delegate.getOtgPaths()

    override fun isExternalSdRemoved(): Boolean =
        delegate.isExternalSdRemoved()

    override fun getExternalSdDirectory(): File? =
        delegate.getExternalSdDirectory()

    override fun getStoragePath(storageId: Int): String? =
        delegate.getStoragePath(storageId)

}
