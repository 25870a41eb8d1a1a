/*
 * Leaves both USB operations as no-ops for the older OS branch.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice

open class UsbManagerOSCompatVL : UsbManagerOSCompat() {
    override fun setCurrentFunctions(function: Int) {

    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {

    }
}
