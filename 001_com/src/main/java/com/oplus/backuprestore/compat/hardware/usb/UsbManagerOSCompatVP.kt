/*
 * Used on Android P and later outside OS 11.3, where both USB operations do nothing.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice

/**
 * <p>usb manager类的实现
 */
class UsbManagerOSCompatVP : UsbManagerOSCompatVL() {
    override fun setCurrentFunctions(function: Int) {

    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {

    }
}
