/*
 * Applies USB function changes and device permission grants on OS 11.3 through platform compat
 * calls. An Exception thrown by those calls reaches callers only as a warning log line.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import com.oplus.backuprestore.common.utils.Logger

/**
 * <p>usb manager类的实现
 */
class UsbManagerOSCompatV113 : UsbManagerOSCompat() {
    companion object {
        const val TAG = "UsbManagerOSCompatV113"
    }

    override fun setCurrentFunctions(function: Int) {
        try {
            // Codes 0 to 8 each pass a different constant to the same call. Any other code, such
            // as 9 or -1, is logged and changes nothing.
            when (function) {
                0 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.a)
                1 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.b)
                2 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.c)
                3 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.d)
                4 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.e)
                5 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.f)
                6 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.g)
                7 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.h)
                8 ->
                    com.oplus.compat.b.a.a.a(com.oplus.compat.b.a.a.i)
                else -> Logger.w(TAG, "setCurrentFunctions, not support function:$function")
            }
        } catch (e: Exception) {
            Logger.w(TAG, "setCurrentFunctions exception:$e")
        }
    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {
        try {
            // Any Exception here is logged and dropped, so the caller gets no signal that the
            // grant failed.
            com.oplus.compat.b.a.a.a(usbDevice, pkgName)
        } catch (e: Exception) {
            Logger.w(TAG, "grantPermission exception:$e")
        }
    }
}
