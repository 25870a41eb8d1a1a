/*
 * No-op implementation that subclasses may extend; both calls do nothing.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice

open class UsbManagerCompatVL : IUsbManagerCompat {
    override fun setCurrentFunctions2(function: Int) {
    }

    override fun grantPermission2(usbDevice: UsbDevice, packageName: String) {
    }
}
