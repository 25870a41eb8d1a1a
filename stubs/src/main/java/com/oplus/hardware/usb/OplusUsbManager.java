// Stand-in for the vendor OS's com.oplus.hardware.usb.OplusUsbManager: the USB functions and device
// permissions, handed on to android.hardware.usb.UsbManager.
package com.oplus.hardware.usb;

import android.hardware.usb.UsbDevice;

import com.oplus.compat.hardware.usb.UsbManagerNative;

public class OplusUsbManager {
    private static final OplusUsbManager INSTANCE = new OplusUsbManager();

    private OplusUsbManager() {
    }

    public static OplusUsbManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentFunctions(long functions) {
        UsbManagerNative.setCurrentFunctions(functions);
    }

    public void grantPermission(UsbDevice device, String packageName) {
        UsbManagerNative.grantPermission(device, packageName);
    }
}
