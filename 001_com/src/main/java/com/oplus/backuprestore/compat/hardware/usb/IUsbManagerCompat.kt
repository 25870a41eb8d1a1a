/*
 * Contract for switching the USB function and granting USB device access; function takes a
 * UsbManagerCompat.FUNCTION_* code, not a platform constant.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IUsbManagerCompat : ReflectClassNameInstance {
    /**
     * 设置USB usb function 功能
     */
    fun setCurrentFunctions2(function: Int)

    /**
     * 授予应用访问USB设备的权限
     */
    fun grantPermission2(usbDevice: UsbDevice, packageName: String)
}
