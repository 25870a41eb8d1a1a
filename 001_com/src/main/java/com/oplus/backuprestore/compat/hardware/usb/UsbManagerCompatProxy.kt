/*
 * Forwards both calls unchanged to a compat object, which by default comes from
 * UsbManagerCompatFactory.create() when the proxy is constructed.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import usbfactory.UsbManagerCompatFactory

class UsbManagerCompatProxy(private val compat: IUsbManagerCompat = UsbManagerCompatFactory.create()) :
    IUsbManagerCompat {
    override fun setCurrentFunctions2(function: Int) {
        compat.setCurrentFunctions2(function)
    }

    override fun grantPermission2(usbDevice: UsbDevice, packageName: String) {
        compat.grantPermission2(usbDevice, packageName)
    }
}
