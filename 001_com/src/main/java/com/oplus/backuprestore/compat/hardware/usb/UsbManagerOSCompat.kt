/*
 * Picks a USB manager implementation by OS version and forwards setCurrentFunctions and
 * grantPermission to it. OS 11.3 gets UsbManagerOSCompatV113; otherwise Android P or later gets
 * UsbManagerOSCompatVP, and anything older gets UsbManagerOSCompatVL. The choice is cached in
 * delegate after the first call.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * <p>usb manager类的实现
 */
open class UsbManagerOSCompat : UsbManagerCompat() {
    /**
     * Volatile so that a delegate set on one thread is visible to other threads.
     */
    @Volatile
    private var delegate: UsbManagerOSCompat? = null

    private fun resolveDelegate(): UsbManagerOSCompat? {
        return delegate ?: (if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            UsbManagerOSCompatV113()
        } else {
            if (AppUtil.isAtLeastP()) {
                UsbManagerOSCompatVP()
            } else {
                UsbManagerOSCompatVL()
            }
        }).also { delegate = it }
    }

    override fun setCurrentFunctions(function: Int) {
        resolveDelegate()?.setCurrentFunctions(function)
    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {
        resolveDelegate()?.grantPermission(usbDevice, pkgName)
    }
}
