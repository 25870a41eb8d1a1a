/*
 * Returns a new USB manager implementation on each create call, chosen from the vendor OS version
 * and the Android API level.
 */
package usbfactory

import android.os.Build
import com.oplus.backuprestore.compat.hardware.usb.IUsbManagerCompat
import com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatV113
import com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatVL
import com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatVU
import com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatVV
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the USB manager implementation for the running OS version.
 */
object UsbManagerCompatFactory {

    @JvmStatic
    fun create(): IUsbManagerCompat {
        val osVersion = OSVersionCompat.getInstance()
        return when {
            // Checked before the plain U test below, which would otherwise take every OS U or
            // later device, including API 35 and up.
            osVersion.isOsVersionUOrLater() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ->
                UsbManagerCompatVV()
            osVersion.isOsVersionUOrLater() -> UsbManagerCompatVU()
            osVersion.isOsVersion11_3() -> UsbManagerCompatV113()
            else -> UsbManagerCompatVL()
        }
    }
}
