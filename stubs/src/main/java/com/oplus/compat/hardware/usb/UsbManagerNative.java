// Stand-in for the vendor OS SDK's UsbManagerNative (com.oplus.compat): the USB functions and device
// permissions, handed on to android.hardware.usb.UsbManager.
package com.oplus.compat.hardware.usb;

import android.app.ActivityThread;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbManagerNative {
    public static final long FUNCTION_NONE = UsbManager.FUNCTION_NONE;
    public static final long FUNCTION_MTP = UsbManager.FUNCTION_MTP;
    public static final long FUNCTION_PTP = UsbManager.FUNCTION_PTP;
    public static final long FUNCTION_RNDIS = UsbManager.FUNCTION_RNDIS;
    public static final long FUNCTION_MIDI = UsbManager.FUNCTION_MIDI;
    public static final long FUNCTION_ACCESSORY = UsbManager.FUNCTION_ACCESSORY;
    public static final long FUNCTION_AUDIO_SOURCE = UsbManager.FUNCTION_AUDIO_SOURCE;
    public static final long FUNCTION_ADB = UsbManager.FUNCTION_ADB;
    public static final long FUNCTION_NCM = UsbManager.FUNCTION_NCM;

    private UsbManagerNative() {
    }

    public static void setCurrentFunctions(long functions) {
        usbManager().setCurrentFunctions(functions);
    }

    public static void grantPermission(UsbDevice device, String packageName) {
        usbManager().grantPermission(device, packageName);
    }

    private static UsbManager usbManager() {
        return ActivityThread.currentApplication().getSystemService(UsbManager.class);
    }
}
